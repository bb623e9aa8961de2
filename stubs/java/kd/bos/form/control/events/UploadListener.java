package kd.bos.form.control.events;

/**
 * Stand-in for the host platform's UploadListener.
 */
public interface UploadListener {

    void upload(UploadEvent e);

    void remove(UploadEvent e);
}
