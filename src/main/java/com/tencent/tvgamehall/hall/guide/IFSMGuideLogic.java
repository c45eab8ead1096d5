/*
 * Declares a step-driven guide state machine. GuideActionStep lists the stages in a fixed order,
 * StepPaths holds an ordered list of those stages with a cursor, and implementers expose begin,
 * run, nextStep, end and isStep. Every StepPaths method except the constructor and toString locks
 * the instance, so the cursor and the list change together. Reads past the list, or on a null
 * list, give END instead of throwing.
 */
package com.tencent.tvgamehall.hall.guide;

import com.tencent.commonsdk.log.TvLog;

import java.util.List;

public interface IFSMGuideLogic {
    static final String TAG = IFSMGuideLogic.class.getSimpleName();

    class StepPaths {
        /**
         * The caller's list is stored without copying, and addStep and removeStep change it in
         * place, so a fixed-size list would throw there.
         */
        public List<GuideActionStep> paths = null;
        /**
         * Index into paths starting at 0, moved only by toNextStep, toLastStep and toStep. addStep
         * and removeStep do not adjust it, so inserting before the cursor shifts the step it
         * points at.
         */
        private int curStep = 0;

        public StepPaths(List<GuideActionStep> path) {
            paths = path;
        }

        public GuideActionStep curStep() {
            synchronized (this) {
                if (paths != null && curStep < paths.size()) {
                    GuideActionStep step = paths.get(curStep);
                    TvLog.log(TAG, "curStep:" + step, false);
                    return step;
                }
                return GuideActionStep.END;
            }
        }

        /**
         * True when at least one step follows the cursor; with size 3, cursor 1 gives true and
         * cursor 2 gives false. An empty list compares 0 < -1 and gives false.
         */
        public boolean hasNextStep() {
            synchronized (this) {
                if (paths != null && curStep < paths.size() - 1) {
                    TvLog.log(TAG, "hasNextStep:true", false);
                    return true;
                }
                TvLog.log(TAG, "hasNextStep:false", false);
                return false;
            }
        }

        /**
         * Peeks at the following step without moving the cursor, and gives END when the cursor is
         * on the last element.
         */
        public GuideActionStep nextStep() {
            synchronized (this) {
                if (paths != null && curStep < paths.size() - 1) {
                    GuideActionStep step = paths.get(curStep + 1);
                    TvLog.log(TAG, "nextStep:" + step, false);
                    return step;
                }
                return GuideActionStep.END;
            }
        }

        /**
         * Does nothing at the last index, so the cursor never passes the end of the list.
         */
        public void toNextStep() {
            TvLog.log(TAG, "toNextStep", false);
            synchronized (this) {
                if (paths != null && curStep < paths.size() - 1) {
                    curStep++;
                }
            }
        }

        public GuideActionStep toLastStep() {
            TvLog.log(TAG, "toLastStep", false);
            synchronized (this) {
                if (paths != null) {
                    curStep = paths.size() - 1;
                    return paths.get(curStep);
                }
                return GuideActionStep.END;
            }
        }

        /**
         * Points the cursor at the matching element. The loop does not break, so a duplicate
         * resolves to its last position, and a step not in the list leaves the cursor unchanged.
         */
        public void toStep(GuideActionStep step) {
            TvLog.log(TAG, "toStep:" + step, false);
            synchronized (this) {
                if (paths != null) {
                    int pos = 0;
                    for (int i = 0, len = paths.size(); i < len; i++) {
                        if (paths.get(i) == step) {
                            pos = i;
                            curStep = pos;
                        }
                    }
                }
            }
        }

        /**
         * Keeps the list in enum order by inserting before the first element that sorts after the
         * step, and logs and skips an equal one. For example, ACCOUNT_SELECT (3) into [BEGIN,
         * CONNECT, AUTHORIZE, END] goes before AUTHORIZE (4), at index 2.
         */
        public void addStep(GuideActionStep step) {
            TvLog.log(TAG, "addStep step=" + step, false);
            synchronized (this) {
                if (paths != null) {
                    for (int i = 0, len = paths.size(); i < len; i++) {
                        if (paths.get(i).compareTo(step) > 0) {
                            int pos = i;
                            paths.add(pos, step);
                            TvLog.log(TAG, "addStep STEP_PATHS:" + paths.toString(), false);
                            // The break is needed because len was read before the insert; looping
                            // on would walk a shifted list.
                            break;
                        } else if (paths.get(i).compareTo(step) == 0) {
                            TvLog.logErr(TAG, "addStep already exist step=" + step, false);
                            break;
                        }
                    }
                }
            }
        }

        public void removeStep(GuideActionStep step) {
            TvLog.log(TAG, "removeStep step=" + step, false);
            synchronized (this) {
                if (paths != null) {
                    for (int i = 0, len = paths.size(); i < len; i++) {
                        if (paths.get(i) == step) {
                            // Removes only the first match, and the break stops the loop before
                            // the stale len and shifted indices matter.
                            paths.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        public boolean hasStep(GuideActionStep step) {
            TvLog.log(TAG, "hasStep step=" + step, false);
            synchronized (this) {
                if (paths != null) {
                    for (int i = 0, len = paths.size(); i < len; i++) {
                        if (paths.get(i) == step) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }

        /**
         * Gives null for a null or empty list; otherwise [BEGIN, CONNECT, END] becomes
         * "paths:BEGIN CONNECT END". Unlike the other methods, it takes no lock.
         */
        @Override
        public String toString() {
            String strSteps = null;
            if (paths != null && paths.size() > 0) {
                StringBuffer strStep = new StringBuffer();
                for (GuideActionStep step : paths) {
                    switch (step) {
                        case BEGIN:
                            strStep.append("paths:BEGIN ");
                            break;
                        case STARTGAME:
                            strStep.append("STARTGAME ");
                            break;
                        case CONNECT:
                            strStep.append("CONNECT ");
                            break;
                        case CHECKCTRL:
                            strStep.append("CHECKCTRL ");
                            break;
                        case AUTHORIZE:
                            strStep.append("AUTHORIZE ");
                            break;
                        case ACCOUNT_SELECT:
                            strStep.append("ACCOUNT_SELECT ");
                            break;
                        case VERIFYCTRL:
                            strStep.append("VERIFYCTRL ");
                            break;
                        case CHECKCTRLUPDATE:
                            strStep.append("CHECKCTRLUPDATE ");
                            break;
                        case END:
                            strStep.append("END");
                            break;
                    }
                }
                strSteps = strStep.toString();
            }
            return strSteps;
        }
    }

    /**
     * Declaration order is meaningful: addStep places steps by compareTo, which follows this
     * order, so reordering the constants changes where inserted steps land.
     */
    enum GuideActionStep {
        BEGIN,
        // UI过程
        CONNECT,
        CHECKCTRLUPDATE,
        ACCOUNT_SELECT,
        AUTHORIZE,
        // 交互过程
        CHECKCTRL,
        VERIFYCTRL,
        STARTGAME,
        END
    }

    public boolean isStep(GuideActionStep step);

    public void nextStep();

    public void begin();

    public void end();

    public void run();

}
