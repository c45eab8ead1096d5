/*
 * A callback pair keyed by GuideActionStep: actionPre takes the current step, and actionDone adds
 * the next step, a result flag and an object.
 */
package com.tencent.tvgamehall.hall.guide;

public interface IGuideActionCallback {
    public boolean actionDone(IFSMGuideLogic.GuideActionStep curStep, IFSMGuideLogic.GuideActionStep nextStep,
            boolean result, Object obj);

    public boolean actionPre(IFSMGuideLogic.GuideActionStep curStep);
}
