// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechRecognizer; dictation is native and cloud-backed, not
// served). The microphone is played by the Java system property "iflytek.microphone" (read in heardText()
// only): the text it holds is what each listening session hears. A session reports onBeginOfSpeech, then,
// after the time the text takes to say, onEndOfSpeech and one onResult(..., isLast=true) in the SDK's
// dictation JSON; with the property empty or unset it reports onError(NOTHING_HEARD) after the
// front-end silence timeout (the "vad_bos" parameter). Callbacks run on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SpeechRecognizer extends SpeechParameters {
    /** Speaking time per character of the heard text. */
    private static final long MS_PER_CHAR = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private String pendingText;
    private boolean listening;

    private SpeechRecognizer() {
    }

    /** The text the microphone hears, "" for silence. */
    static String heardText() {
        return System.getProperty("iflytek.microphone", "").trim();
    }

    /** A new recognizer; listener.onInit(ErrorCode.SUCCESS) follows on the main looper. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    /** Starts a session (a running one is dropped first). */
    public synchronized int startListening(final RecognizerListener listener) {
        handler.removeCallbacksAndMessages(null);
        this.listener = listener;
        listening = true;
        pendingText = heardText();
        handler.post(() -> {
            RecognizerListener l = currentListener();
            if (l != null) {
                l.onBeginOfSpeech();
            }
        });
        long delay = pendingText.isEmpty() ? vadBos() : pendingText.length() * MS_PER_CHAR;
        handler.postDelayed(this::finish, delay);
        return ErrorCode.SUCCESS;
    }

    /** Stops recording now; what was heard so far (the whole text) is still reported. */
    public synchronized void stopListening() {
        if (listening) {
            handler.removeCallbacksAndMessages(null);
            handler.post(this::finish);
        }
    }

    /** Ends the session without any further callback. */
    public synchronized void cancel() {
        handler.removeCallbacksAndMessages(null);
        listening = false;
        listener = null;
    }

    public synchronized boolean isListening() {
        return listening;
    }

    public synchronized boolean destroy() {
        cancel();
        return true;
    }

    private synchronized RecognizerListener currentListener() {
        return listening ? listener : null;
    }

    /** The silence timeout the app sets before each session. */
    private long vadBos() {
        return Long.parseLong(params.get(SpeechConstant.VAD_BOS));
    }

    private void finish() {
        RecognizerListener l;
        String text;
        boolean punctuation;
        synchronized (this) {
            l = currentListener();
            if (l == null) {
                return;
            }
            listening = false;
            text = pendingText;
            punctuation = !"0".equals(params.get(SpeechConstant.ASR_PTT));
        }
        if (text.isEmpty()) {
            l.onError(new SpeechError(ErrorCode.NOTHING_HEARD, "nothing heard"));
            return;
        }
        l.onEndOfSpeech();
        l.onResult(new RecognizerResult(toResultJson(text, punctuation)), true);
    }

    /** iFlytek's dictation JSON: one "ws" entry per word (words split at white space). */
    static String toResultJson(String text, boolean punctuation) {
        if (!punctuation) {
            text = text.replaceAll("\\p{P}", " ");
        }
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.trim().split("\\s+")) {
                if (word.isEmpty()) {
                    continue;
                }
                JSONObject cw = new JSONObject().put("sc", 0).put("w", word);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
