package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's UploadEvent: the files uploaded or removed, each a map with "name" and "url".
 */
public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
