package com.seldetra.screenshotultimatepro; public class PostProcessTask implements Runnable { ScreenshotsFragment outer; PostProcessTask(ScreenshotsFragment f){outer=f;} public void run(){} }
