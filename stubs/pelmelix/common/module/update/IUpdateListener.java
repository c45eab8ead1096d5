/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): update callbacks.
 */
package pelmelix.common.module.update;

public interface IUpdateListener {
    void onUpdateStarted();

    void onUpdateEvent(UpdateInfo updateInfo, int errorCode);

    void onUpdateFinished();

    void onProgressChanged(UpdateInfo updateInfo, int progress);

    void onUpdateCanceled();
}
