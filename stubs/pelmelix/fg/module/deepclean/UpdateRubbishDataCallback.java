/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): the end of a rubbish-data
 * refresh.
 */
package pelmelix.fg.module.deepclean;

public interface UpdateRubbishDataCallback {
    void updateFinished();
}
