package app.upload.callback;

/**
 * Shared base class so both listener types take precondition errors through one method.
 */
abstract class BaseCallback {
    /**
     * called when precheck error on files upload
     *
     * @param e the exception
     */
    public abstract void onPreCheckError(final Exception e);
}
