package org.zentenor.lib.myvideotron.v2;

/**
 * One entry of InternetAccountBean.dailyUsage. Nothing reads its content, so it has no fields and
 * Gson skips the keys of each entry.
 */
public class DailyUsageBean {
}
