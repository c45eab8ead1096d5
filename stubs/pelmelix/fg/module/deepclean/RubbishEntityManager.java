/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): the rubbish of the last
 * scan.
 */
package pelmelix.fg.module.deepclean;

import java.util.ArrayList;
import java.util.List;

public class RubbishEntityManager {
    private final List<RubbishEntity> mRubbishes = new ArrayList<RubbishEntity>();

    public synchronized List<RubbishEntity> getRubbishes() {
        return new ArrayList<RubbishEntity>(mRubbishes);
    }

    synchronized void add(RubbishEntity rubbish) {
        mRubbishes.add(rubbish);
    }

    synchronized void clear() {
        mRubbishes.clear();
    }
}
