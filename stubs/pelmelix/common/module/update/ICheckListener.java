/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): update-check callbacks.
 */
package pelmelix.common.module.update;

public interface ICheckListener {
    void onCheckStarted();

    void onCheckFinished(CheckResult result);

    void onCheckEvent(int errorCode);

    void onCheckCanceled();
}
