/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): deep-clean callbacks,
 * called on the manager's worker thread.
 */
package pelmelix.fg.module.deepclean;

public interface ScanProcessListener {
    void onScanStarted();

    void onScanProcessChange(int nowPercent, String scanPath);

    void onRubbishFound(RubbishEntity aRubbish);

    void onScanFinished();

    void onScanCanceled();

    void onCleanStart();

    void onCleanProcessChange(long currenCleanSize, int nowPercent);

    void onCleanFinish();

    void onCleanCancel();

    void onScanError(int error);

    void onCleanError(int error);
}
