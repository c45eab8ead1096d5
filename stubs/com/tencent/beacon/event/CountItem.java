// Stand-in for the analytics SDK's count item, which can't be had: StatisticsReporter only passes
// it on to UserAction.onMergeUserAction.
package com.tencent.beacon.event;

public class CountItem
{
}
