/*
 * Holds one timed step and renders it as the pipe-separated line that StatsReporter stores and
 * uploads. The shorter constructors chain to the full one, filling count 0, detail "" and times
 * null, and create puts a uuid in the detail. Only type and step can change after construction.
 */
package com.quararex.woa;

import android.content.Context;

import java.util.List;

/**
 * 打点记录: one timed step of a job (type, step, start, result code, elapsed ms, attempts, per-attempt
 * times, detail).
 */
class TimingRecord {
    private int type;
    private String step;
    private final long start;
    private final int code;
    private final long elapsed;
    private final int count;
    private final List<Long> times;
    private final String detail;

    /**
     * context is accepted by every constructor but never stored or read.
     */
    TimingRecord(Context context, int type, String step, long start, int code, long elapsed) {
        this(context, type, step, start, code, elapsed, 0);
    }

    TimingRecord(Context context, int type, String step, long start, int code, long elapsed, int count) {
        this(context, type, step, start, code, elapsed, count, "");
    }

    TimingRecord(Context context, int type, String step, long start, int code, long elapsed, int count, String detail) {
        this(context, type, step, start, code, elapsed, count, null, detail);
    }

    TimingRecord(Context context, int type, String step, long start, int code, long elapsed, int count,
            List<Long> times, String detail) {
        this.type = type;
        this.step = step;
        this.start = start;
        this.code = code;
        this.elapsed = elapsed;
        this.count = count;
        this.times = times;
        this.detail = detail;
    }

    /** A record whose detail is the uuid it produced. */
    static TimingRecord create(Context context, int type, String step, long start, int code, long elapsed, String uuid) {
        return new TimingRecord(context, type, step, start, code, elapsed, 0, uuid);
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    String getStep() {
        return step;
    }

    void setStep(String step) {
        this.step = step;
    }

    /** One upload line: type|step|start|code|elapsed|count|times|detail, times joined with ",". */
    @Override
    public String toString() {
        // Fields appear in declaration order: type 1, step sms, start 1000, code 0, elapsed 250,
        // count 2, detail abc give 1|sms|1000|0|250|2|…|abc, the gap holding the joined times; a
        // "|" inside step or detail would add a field to the line.
        return type + "|" + step + "|" + start + "|" + code + "|" + elapsed + "|" + count + "|"
                + ListJoiner.join(times, ",") + "|" + detail;
    }
}
