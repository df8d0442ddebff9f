// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** A voice clip. The sender's file stands for the copy the service keeps; receivers fetch it with getSoundToFile. */
public class TIMSoundElem extends TIMElem {
    private String path = "";
    private String uuid;
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /** Downloads the clip to the given file; the callback comes on the main thread. */
    public void getSoundToFile(final String dest, final TIMCallBack cb) {
        final String src = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    new File(dest).delete();
                    IMService.post(cb, 6004, "file download failed: " + e.getMessage());
                    return;
                }
                IMService.post(cb, 0, null);
            }
        }).start();
    }

    @Override
    TIMElem copy() {
        TIMSoundElem e = new TIMSoundElem();
        e.path = path;
        e.uuid = getUuid();
        e.duration = duration;
        return e;
    }
}
