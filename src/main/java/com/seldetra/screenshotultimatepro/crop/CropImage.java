package com.seldetra.screenshotultimatepro.crop; public class CropImage extends android.app.Activity { }
