/*
 * Measures, for one host, the time from the latest socket write to the reads that follow, and
 * stores each result through TimingCache.savePackageTime. markWrite sets the reference time and
 * re-arms first-package capture. The first valid read after it fixes firstPackageTime. Every valid
 * read then re-saves the total time elapsed since the write.
 */
package com.jd.sentry.performance.network.monitor;

import com.jd.sentry.util.Log;

public class PackageTimer {

    public static final String TAG = "c";

    /**
     * 是否已记录最近一次 write 之后的首包耗时
     */
    private boolean recorded;
    /**
     * 最近一次socket.write发请求时间
     */
    private long lastWriteStamp;
    /**
     * 包耗时数据对应的主机名
     */
    private String hostName = "";

    /**
     * Stays -1 until a read has been recorded, so a direct recordRemainPackageTime call before any
     * read stores -1 as the first-package time.
     */
    private int firstPackageTime = -1;

    /**
     * 记录 socket.write 的时间
     */
    public void markWrite(long writeStamp) {
        lastWriteStamp = writeStamp;
        //每次新的write都需要消耗一下recorded
        recorded = false;
    }

    /**
     * A null name is ignored and the previous one kept. With the default "", savePackageTime skips
     * storing.
     */
    public void setHostName(String hostName) {
        if (hostName != null) {
            this.hostName = hostName;
        }
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    /**
     * 计算除首包外，剩余所有包耗时
     *
     * @param readTime 读socket包的时间
     */
    public void recordRemainPackageTime(long readTime) {
        // The long difference is cast to int. With a write at 1000 and a read at 1250, 250 is
        // stored as the remaining time.
        TimingCache.savePackageTime(hostName, firstPackageTime, (int) (readTime - lastWriteStamp));
    }

    /**
     * 计算首包耗时
     *
     * @param readTime 读socket包的时间
     */
    public void onPackageRead(long readTime) {
        // A read at or before the write stamp is skipped and nothing is saved.
        if (readTime <= lastWriteStamp) {
            //正常流程不应该出现read时间早于write时间
            if (Log.LOGSWITCH) {
                Log.e("get first package " +
                        "firstReadTime:" + readTime + ", lastWriteStamp:" + lastWriteStamp + ", hostName:" + hostName);
            }
            return;
        }
        // With a write at 1000 and reads at 1040 and 1100, the first read sets firstPackageTime to
        // 40 and saves (40, 40), and the second saves (40, 100).
        if (!recorded) {
            //直接采用当前readTime与write时间之差
            recorded = true;
            firstPackageTime = (int) (readTime - lastWriteStamp);
        }
        recordRemainPackageTime(readTime);
    }
}
