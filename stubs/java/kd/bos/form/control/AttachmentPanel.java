package kd.bos.form.control;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/**
 * Stand-in for the host platform's AttachmentPanel: a user uploads a file ({@link #upload}), which the host keeps
 * in the temp file cache; the listeners get its name and url.
 */
public class AttachmentPanel extends Control {

    private final List<UploadListener> listeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    /**
     * 用户上传文件
     *
     * @return 文件的 url
     */
    public String upload(String name, byte[] content) {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name, new ByteArrayInputStream(content), 7200);
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        file.put("url", url);
        UploadEvent e = new UploadEvent(this, new Object[] { file });
        for (UploadListener listener : listeners) {
            listener.upload(e);
        }
        return url;
    }

    /**
     * 用户移除已上传的文件
     */
    public void remove(String url) {
        UploadEvent e = new UploadEvent(this, new Object[] { Collections.singletonMap("url", url) });
        for (UploadListener listener : listeners) {
            listener.remove(e);
        }
    }
}
