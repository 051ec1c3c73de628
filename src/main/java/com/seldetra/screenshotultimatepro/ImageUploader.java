package com.seldetra.screenshotultimatepro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends screenshots to other apps and uploads them. An upload posts each image as multipart form
 * data through HttpRequestHelper.postMultipart on a worker thread, then shows the links the service
 * answered with, or the "err_connection:" error. TwitPic and Tumblr send the token of their
 * sign-in with the image.
 */
public final class ImageUploader {
    Activity activity;
    Handler handler;
    Thread worker;

    /**
     * Upload address and the name of the image field of each service.
     */
    static final String[][] services = {
            {"imgur", "http://api.imgur.com/2/upload.json", "image"},
            {"imageshack", "http://www.imageshack.us/upload_api.php", "fileupload"},
            {"uploadsim", "http://uploads.im/api?upload", "upload"},
            {"twitpic", "http://api.twitpic.com/2/upload.json", "media"},
            {"tumblr", "http://www.tumblr.com/api/write", "data"}};

    public ImageUploader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Offers the files to the apps that take images: one file as ACTION_SEND, several as
     * ACTION_SEND_MULTIPLE.
     */
    public final void shareFiles(ProgressHelper progress, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
        }
    }

    public final void uploadToService(ProgressHelper progress, String service, List<String> paths) {
        ArrayList<ContentBody> images = new ArrayList<ContentBody>();
        for (String path : paths) {
            images.add(new FileBody(new File(path)));
        }
        upload(progress, service, null, images);
    }

    public final void uploadToTwitPic(byte[] data) {
        uploadBytes("twitpic", data);
    }

    public final void uploadToTumblr(byte[] data) {
        uploadBytes("tumblr", data);
    }

    final void uploadBytes(String service, byte[] data) {
        ArrayList<ContentBody> images = new ArrayList<ContentBody>();
        images.add(new ByteArrayBody(data, "screenshot.png"));
        upload(new ProgressHelper(activity), service, null, images);
    }

    /**
     * Asks for the server address, remembered for the next time, and posts the files there in the
     * field "file".
     */
    public final void postToServer(final List<String> paths) {
        final FastEditDialogs dialogs = new FastEditDialogs();
        final Prefs prefs = new Prefs(activity);
        dialogs.createTextDialog(activity, activity.getString(R.string.url), prefs.getString("upload_post_url", "http://")).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url = dialogs.textEdit.getText().toString().trim();
                prefs.setString("upload_post_url", url);
                ArrayList<ContentBody> images = new ArrayList<ContentBody>();
                for (String path : paths) {
                    images.add(new FileBody(new File(path)));
                }
                upload(new ProgressHelper(activity), "post", url, images);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Posts the images one by one to the service, or to url when given, and stops at the first
     * connection error. A link in an answer is shown on its own, any other answer as it came.
     */
    final void upload(final ProgressHelper progress, final String service, final String url, final List<ContentBody> images) {
        progress.show(activity.getString(R.string.upload) + "...", false, null);

        worker = new Thread(new Runnable() {
            public void run() {
                String address = url;
                String field = "file";
                for (String[] s : services) {
                    if (s[0].equals(service)) {
                        address = s[1];
                        field = s[2];
                    }
                }
                String result = "";
                String error = null;
                for (ContentBody image : images) {
                    String response;
                    try {
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart(field, image);
                        if (service.equals("twitpic") || service.equals("tumblr")) {
                            entity.addPart("oauth_token", new StringBody(ServiceSignIn.getToken(activity, service)));
                        }
                        response = HttpRequestHelper.postMultipart(entity, address);
                    } catch (Exception e) {
                        response = "err_connection:" + e.getMessage();
                    }
                    if (response.startsWith("err_connection:")) {
                        error = response;
                        break;
                    }
                    result += linkIn(response) + "\n";
                }

                final String message = error == null ? result.trim() : activity.getString(R.string.error) + ":\n\n" + error;
                final String title = activity.getString(error == null ? R.string.upload : R.string.error);
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                        AppUtils.showAlert(activity, title, message);
                    }
                });
            }
        });
        worker.start();
    }

    /**
     * The first http(s) link in a service's answer (JSON escapes of "/" undone), or the whole
     * answer when it holds none.
     */
    static String linkIn(String response) {
        response = response.replace("\\/", "/");
        int start = response.indexOf("http");
        if (start < 0) {
            return response;
        }
        int end = start;
        while (end < response.length() && " \"'<>".indexOf(response.charAt(end)) < 0) {
            end++;
        }
        return response.substring(start, end);
    }
}
