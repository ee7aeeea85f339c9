/*
 * Loads downloadable font typefaces through FontsContractCompat and keeps them in an LRU cache
 * keyed by request identifier and style. fetchSync either loads on the caller's thread or waits on
 * fontExecutor. fetchAsync runs loadFont on an executor and merges concurrent requests for the
 * same key, so a single load answers every waiting callback. Both check the cache first and report
 * each outcome to the callback as a LoadResult, where code 0 means success, while pendingRequests
 * and lock are shared by all fetchAsync calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class FontLoader {

    /**
     * Holds at most 16 typefaces, and the least recently used entry is evicted first.
     */
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    public static final ExecutorService fontExecutor = TaskExecutors.createExecutor("fonts-androidx", 10, 10000);
    public static final Object lock = new Object();
    /**
     * Maps a cache key to the callbacks waiting on a load in progress; it is guarded by lock, and
     * a key being present means a load for that key has already started.
     */
    public static final SimpleArrayMap<String, ArrayList<Consumer<LoadResult>>> pendingRequests = new SimpleArrayMap<>();

    public static final class LoadResult {
        public final Typeface typeface;
        /**
         * 0 on success and a failure code otherwise; the typeface is null whenever the code is
         * nonzero.
         */
        public final int resultCode;

        public LoadResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        public LoadResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public boolean isSuccess() {
            return resultCode == 0;
        }
    }

    /**
     * For a getIdentifier() value of "x" and style 2 the key is "x-2".
     */
    public static String cacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }

    /**
     * Reduces a fetch result to one code: family status 1 gives -2 and any other nonzero status
     * gives -3; no fonts gives 1; otherwise the first font with a nonzero code decides, with
     * negative codes becoming -3 and positive ones kept, so codes [0, 2] give 2 and all zeros give
     * 0.
     */
    public static int fetchResultCode(FontsContractCompat.FontFamilyResult familyResult) {
        if (familyResult.getStatusCode() != 0) {
            return familyResult.getStatusCode() != 1 ? -3 : -2;
        }

        FontsContractCompat.FontInfo[] fonts = familyResult.getFonts();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }

        for (FontsContractCompat.FontInfo font : fonts) {
            int code = font.getResultCode();
            if (code != 0) {
                return code < 0 ? -3 : code;
            }
        }

        return 0;
    }

    /**
     * Blocking load used by both fetch paths: a cache hit returns at once; otherwise a missing
     * provider package gives -1, a failed fetch gives its code, and a typeface that cannot be
     * built gives -3. Only successful typefaces are cached, so a failure is retried on the next
     * call.
     */
    public static LoadResult loadFont(String key, Context context, FontRequest request, int style) {
        Typeface cached = typefaceCache.get(key);
        if (cached != null) {
            return new LoadResult(cached);
        }

        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return new LoadResult(-1);
        }

        int code = fetchResultCode(result);
        if (code != 0) {
            return new LoadResult(code);
        }

        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
        if (typeface != null) {
            typefaceCache.put(key, typeface);
            return new LoadResult(typeface);
        }

        return new LoadResult(-3);
    }

    public static Typeface fetchAsync(final Context context, final FontRequest request, final int style,
                        Executor executor, final FontCallback callback) {
        final String key = cacheKey(request, style);
        Typeface cached = typefaceCache.get(key);
        
        if (cached != null) {
            // A cache hit calls the callback at once on the caller's thread and returns the
            // typeface; otherwise the method returns null and the result arrives later.
            callback.onTypefaceResult(new LoadResult(cached));
            return cached;
        }

        Consumer<LoadResult> consumer = new Consumer<LoadResult>() {
            @Override
            public void accept(LoadResult result) {
                // A null result is reported as failure -3, so callbacks never receive null.
                LoadResult res = result != null ? result : new LoadResult(-3);
                callback.onTypefaceResult(res);
            }
        };

        // The check and the insert run under one lock, so two callers with the same key cannot
        // both start a load; a later caller only joins the waiting list.
        synchronized (lock) {
            ArrayList<Consumer<LoadResult>> requests = pendingRequests.get(key);
            if (requests != null) {
                requests.add(consumer);
                return null;
            }
            ArrayList<Consumer<LoadResult>> items = new ArrayList<>();
            items.add(consumer);
            pendingRequests.put(key, items);
        }

        Callable<LoadResult> callable = new Callable<LoadResult>() {
            @Override
            public LoadResult call() {
                try {
                    return loadFont(key, context, request, style);
                } catch (Throwable e) {
                    // Any throwable from the load becomes code -3, so the waiting callbacks are
                    // still answered.
                    return new LoadResult(-3);
                }
            }
        };

        // A null executor falls back to the shared fontExecutor.
        Executor actualExecutor = executor == null ? fontExecutor : executor;

        Consumer<LoadResult> reply = new Consumer<LoadResult>() {
            @Override
            public void accept(LoadResult result) {
                ArrayList<Consumer<LoadResult>> requests;
                // The key is removed under the lock before the callbacks run, so a request that
                // arrives afterwards starts a fresh load instead of joining a finished one; the
                // callbacks themselves run outside the lock.
                synchronized (lock) {
                    requests = pendingRequests.get(key);
                    if (requests == null) return;
                    pendingRequests.remove(key);
                }

                for (int i = 0; i < requests.size(); i++) {
                    requests.get(i).accept(result);
                }
            }
        };

        TaskExecutors.execute(actualExecutor, callable, reply);
        return null;
    }

    public static Typeface fetchSync(final Context context, final FontRequest request, final FontCallback callback,
                              final int style, int timeout) {
        final String key = cacheKey(request, style);
        Typeface cached = typefaceCache.get(key);
        
        if (cached != null) {
            callback.onTypefaceResult(new LoadResult(cached));
            return cached;
        }

        // A timeout of -1 loads on the calling thread without using any executor.
        if (timeout == -1) {
            LoadResult res = loadFont(key, context, request, style);
            callback.onTypefaceResult(res);
            return res.typeface;
        }

        Callable<LoadResult> callable = new Callable<LoadResult>() {
            @Override
            public LoadResult call() {
                return loadFont(key, context, request, style);
            }
        };

        try {
            // Otherwise the load runs on fontExecutor and this call waits up to timeout; an
            // interrupt while waiting is reported as -3 and the method returns null.
            LoadResult result = TaskExecutors.submit(fontExecutor, callable, timeout);
            callback.onTypefaceResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            callback.onTypefaceResult(new LoadResult(-3));
            return null;
        }
    }
}
