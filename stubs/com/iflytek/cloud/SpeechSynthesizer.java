// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechSynthesizer; the engine is native and cloud-backed, not
// served). It makes no sound: it "speaks" the text clause by clause in speaking time (set by the "speed"
// parameter) and reports begin, buffer and speaking progress, pause/resume and completion to the
// listener on the main looper, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer extends SpeechParameters {
    private static final String CLAUSE_ENDS = "。！？；，、：,.!?;:\n";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SynthesizerListener listener;
    private String text;
    private final List<int[]> clauses = new ArrayList<>();
    private int clauseIndex;
    private boolean speaking;
    private boolean paused;
    private long clauseStartedAt;
    private long clauseRemainingMs;

    private SpeechSynthesizer() {
    }

    /** A new synthesizer; listener.onInit(ErrorCode.SUCCESS) follows on the main looper. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return synthesizer;
    }

    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        handler.removeCallbacksAndMessages(null);
        this.text = text == null ? "" : text;
        this.listener = listener;
        splitClauses();
        clauseIndex = 0;
        speaking = true;
        paused = false;
        handler.post(this::begin);
        startClause();
        // The result is always SUCCESS here, where the SDK returns a nonzero error code when it
        // cannot start speaking.
        return ErrorCode.SUCCESS;
    }

    public synchronized void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
        paused = false;
        listener = null;
    }

    public synchronized void pauseSpeaking() {
        if (!speaking || paused) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        paused = true;
        clauseRemainingMs = Math.max(0, clauseRemainingMs - (SystemClock.uptimeMillis() - clauseStartedAt));
        final SynthesizerListener l = listener;
        if (l != null) {
            handler.post(l::onSpeakPaused);
        }
    }

    public synchronized void resumeSpeaking() {
        if (!speaking || !paused) {
            return;
        }
        paused = false;
        final SynthesizerListener l = listener;
        if (l != null) {
            handler.post(l::onSpeakResumed);
        }
        clauseStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(this::clauseDone, clauseRemainingMs);
    }

    /** True while text is being spoken; false when idle or paused. */
    public synchronized boolean isSpeaking() {
        return speaking && !paused;
    }

    public synchronized boolean destroy() {
        stopSpeaking();
        return true;
    }

    private void splitClauses() {
        clauses.clear();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (CLAUSE_ENDS.indexOf(text.charAt(i)) >= 0) {
                clauses.add(new int[] {start, i + 1});
                start = i + 1;
            }
        }
        if (start < text.length() || clauses.isEmpty()) {
            clauses.add(new int[] {start, text.length()});
        }
    }

    /** Milliseconds per character: 100 at the default speed 50, from 200 (speed 0) to about 67 (speed 100). */
    private long msPerChar() {
        int speed = 50;
        try {
            String value = params.get(SpeechConstant.SPEED);
            if (value != null) {
                speed = Math.max(0, Math.min(100, Integer.parseInt(value.trim())));
            }
        } catch (NumberFormatException ignored) {
        }
        return 10000L / (speed + 50);
    }

    private void begin() {
        SynthesizerListener l;
        synchronized (this) {
            l = speaking ? listener : null;
        }
        if (l != null) {
            l.onSpeakBegin();
            // Buffering is reported once, already at 100, before any speaking progress, whereas
            // the SDK raises buffer progress step by step while it synthesizes the audio.
            l.onBufferProgress(100, 0, text.length(), "");
        }
    }

    private void startClause() {
        int[] clause = clauses.get(clauseIndex);
        clauseRemainingMs = (clause[1] - clause[0]) * msPerChar();
        clauseStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(this::clauseDone, clauseRemainingMs);
    }

    private void clauseDone() {
        SynthesizerListener l;
        int[] clause;
        boolean last;
        synchronized (this) {
            if (!speaking || paused) {
                return;
            }
            l = listener;
            clause = clauses.get(clauseIndex);
            last = ++clauseIndex >= clauses.size();
            if (last) {
                speaking = false;
            }
        }
        int percent = text.isEmpty() ? 100 : clause[1] * 100 / text.length();
        l.onSpeakProgress(percent, clause[0], clause[1]);
        if (last) {
            l.onCompleted(null);
        } else {
            synchronized (this) {
                if (speaking && !paused && listener == l) {
                    startClause();
                }
            }
        }
    }
}
