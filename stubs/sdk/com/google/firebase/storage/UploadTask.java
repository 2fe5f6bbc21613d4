// Stand-in for Firebase Storage's UploadTask (see FirebaseStorage.java). It starts at once on a background
// thread: POST UPLOAD_URL?path=<full path, e.g. /uploads/1.jpg> with the raw bytes as the body, answered
// {"downloadUrl": "..."}. Progress listeners hear once when the bytes have been sent; success or failure
// follows on the main thread.
package com.google.firebase.storage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    static final String UPLOAD_URL = "https://firebase.example/storage/upload";

    UploadTask(StorageReference reference, Callable<byte[]> bytes) {
        final TaskSnapshot snapshot = new TaskSnapshot(new StorageMetadata(reference));
        new Thread(() -> {
            try {
                // Unlike the SDK's chunked, resumable upload, the whole body is read into memory
                // first and sent in one request, with no retry.
                String downloadUrl = upload(reference.path, bytes.call(), () -> mainHandler.post(() -> notifyProgress(snapshot)));
                mainHandler.post(() -> {
                    reference.downloadUrl = downloadUrl;
                    source.setResult(snapshot);
                });
            } catch (Exception e) {
                // Failures reach listeners as the raw IOException, JSONException or whatever the
                // byte source threw, not as the SDK's StorageException.
                mainHandler.post(() -> source.setException(e));
            }
        }, "StorageUpload").start();
    }

    private static String upload(String path, byte[] body, Runnable sent) throws IOException, org.json.JSONException {
        URL url = new URL(UPLOAD_URL + "?path=" + URLEncoder.encode("/" + path, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            sent.run();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Upload failed: HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
                return new JSONObject(new String(answer.toByteArray(), StandardCharsets.UTF_8)).getString("downloadUrl");
            }
        } finally {
            connection.disconnect();
        }
    }

    public class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) { this.metadata = metadata; }

        public StorageMetadata getMetadata() { return metadata; }
    }
}
