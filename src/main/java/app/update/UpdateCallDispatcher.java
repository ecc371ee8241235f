/*
 * Serves several unrelated roles through the same four fields, with each constructor deciding what
 * source, store, extra and delegate hold and each method casting them back to that type. As an
 * async call dispatcher, ready calls wait in source, promoteAndExecute moves them into the running
 * deque in store and submits them to a pool it lazily keeps in delegate, and finished releases a
 * slot and promotes again. As an update download callback, onResponse streams the body to a
 * temporary file while hashing it, checks the SHA-256 against the expected value, renames the file
 * and posts a UI task with a content URI. The remaining constructors back an action mode wrapper
 * cache and an emoji codepoint index.
 */
package app.update;

import flatdata.Table;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;
import startup.UiTask;
import app.player.DownloadProgressUpdater;
import app.player.UpdateInfo;
import app.player.UpdateManager;
import app.player.UpdateMessageTask;
import netutil.Durations;
import netutil.NamedThreadFactory;
import calls.AsyncCall;
import calls.RealCall;
import encoding.Hex;
import emojimeta.EmojiMetadata;
import emojimeta.EmojiNode;
import emojimeta.MetadataList;
import core.RuntimeHelpers;
import actionmode.SupportActionModeWrapper;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;
import androidx.collection.SimpleArrayMap;

public final class UpdateCallDispatcher implements UpdateCallback {
    public final Object source;
    public final Object store;
    public Object extra;
    public Object delegate;

    /**
     * Variant 2 sets up a list for snapshot and maps for closeAll and collectValues; any other
     * value creates the dispatcher deques and leaves delegate null so the executor is built on
     * first promotion.
     */
    public UpdateCallDispatcher(int variant) {
        switch (variant) {
            case 2:
                delegate = new ArrayList();
                source = new HashMap();
                store = new HashMap();
                return;
            default:
                source = new ArrayDeque();
                store = new ArrayDeque();
                extra = new ArrayDeque();
                return;
        }
    }

    /**
     * Each map value goes to RuntimeHelpers.closeIfCloseable; the map itself keeps its entries.
     */
    public void closeAll() {
        Iterator it = ((HashMap) source).values().iterator();
        while (it.hasNext()) {
            RuntimeHelpers.closeIfCloseable(it.next());
        }
    }

    /**
     * The per-host count drops before promotion so the freed slot is visible to it; a call absent
     * from the running deque, such as one finished twice, raises AssertionError, and promotion
     * then runs outside the lock.
     */
    public void finished(AsyncCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        call.callsPerHost.decrementAndGet();
        ArrayDeque arrayDeque = (ArrayDeque) store;
        synchronized (this) {
            if (!arrayDeque.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecute();
    }

    /**
     * Wrappers are matched by identity against the cached list and created on a miss, so one mode
     * keeps one wrapper; the cache only grows here.
     */
    public SupportActionModeWrapper getOrCreateMenuWrapper(androidx.appcompat.view.ActionMode mode) {
        ArrayList<SupportActionModeWrapper> menuModes = ((ArrayList) store);
        int s = menuModes.size();
        for (int i = 0; i < s; i++) {
            SupportActionModeWrapper wrapper = menuModes.get(i);
            if (wrapper != null && wrapper.wrappedMode == mode) {
                return wrapper;
            }
        }
        SupportActionModeWrapper wrapper = new SupportActionModeWrapper((Context) source, mode);
        menuModes.add(wrapper);
        return wrapper;
    }

    /**
     * The copy follows HashMap iteration order, which is unspecified.
     */
    public ArrayList collectValues() {
        ArrayList list = new ArrayList();

        Iterator it = ((HashMap) source).values().iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public List snapshot() {
        // The emptiness check runs without the lock and returns the shared immutable empty list,
        // which callers cannot modify.
        if (((ArrayList) delegate).isEmpty()) {
            return Collections.emptyList();
        }

        // Copy under the list's lock so callers get a stable view.
        synchronized (((ArrayList) delegate)) {
            return new ArrayList((ArrayList) delegate);
        }
    }

    public boolean onMenuItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        SupportActionModeWrapper modeWrapper = getOrCreateMenuWrapper(mode);
        // The item wrapper is made fresh on each click, while the mode wrapper comes from the
        // cache.
        MenuItemWrapperICS menuItem = new MenuItemWrapperICS((Context) source, (SupportMenuItem) item);
        return ((ActionMode.Callback) delegate).onActionItemClicked(modeWrapper, menuItem);
    }

    public boolean createActionMenu(androidx.appcompat.view.ActionMode mode, SupportMenu menu) {
        SupportActionModeWrapper actionMode = getOrCreateMenuWrapper(mode);
        SimpleArrayMap supportMenu = ((SimpleArrayMap) extra);
        // Menu wrappers are cached in extra keyed by the support menu, so repeated creation for
        // the same menu reuses its wrapper.
        Menu wrapperMenu = (Menu) supportMenu.getOrDefault(menu, null);
        if (wrapperMenu == null) {
            wrapperMenu = new MenuWrapperICS((Context) source, menu);
            supportMenu.put(menu, wrapperMenu);
        }
        return ((ActionMode.Callback) delegate).onCreateActionMode(actionMode, wrapperMenu);
    }

    /**
     * Works in two phases: eligible calls are moved from ready to running under the lock, then
     * submitted after it is released so execution never runs while the lock is held.
     */
    public void promoteAndExecute() {
        ArrayList arrayList = new ArrayList();
        synchronized (this) {

            Iterator iterator = ((ArrayDeque) source).iterator();
            Intrinsics.checkNotNullExpressionValue(iterator, "readyAsyncCalls.iterator()");
            while (iterator.hasNext()) {
                AsyncCall asyncCall = (AsyncCall) iterator.next();
                // At most 64 running calls overall and 5 per host.
                if (((ArrayDeque) store).size() >= 64) {
                    // Reaching 64 stops the whole scan, while a call at its host limit is skipped
                    // but stays queued in its place; with 63 running, one call is promoted and the
                    // loop ends at the next check.
                    break;
                }
                if (asyncCall.callsPerHost.get() < 5) {
                    iterator.remove();
                    // The counter rises during selection so later calls in the same pass see the
                    // updated count.
                    asyncCall.callsPerHost.incrementAndGet();
                    arrayList.add(asyncCall);
                    ((ArrayDeque) store).add(asyncCall);
                }
            }
        }

        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            AsyncCall asyncCall = (AsyncCall) arrayList.get(i);

            ThreadPoolExecutor executorService;
            synchronized (this) {
                // Zero core threads, no thread cap, a 60-second idle timeout and a
                // SynchronousQueue mean each submitted call is handed straight to an idle or new
                // thread.
                if (delegate == null) {
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> workQueue = new SynchronousQueue<>();
                    String threadName = Durations.NAME + " Dispatcher";
                    Intrinsics.checkNotNullParameter(threadName, "name");
                    NamedThreadFactory threadFactory = new NamedThreadFactory(threadName, false);
                    delegate = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, workQueue, threadFactory);
                }
                executorService = (ThreadPoolExecutor) delegate;
                Intrinsics.checkNotNull(executorService);
            }

            RealCall realCall = asyncCall.call;


            // A call handed to the executor reports its own completion.
            boolean executed = false;
            try {
                try {
                    executorService.execute(asyncCall);
                    executed = true;
                } catch (RejectedExecutionException e) {
                    InterruptedIOException interruptedIOException = new InterruptedIOException("executor rejected");
                    interruptedIOException.initCause(e);
                    realCall.fail(interruptedIOException);
                    asyncCall.responseCallback.onFailure(realCall, interruptedIOException);
                }
            } finally {
                // Only a call the executor did not accept is reported finished here, which frees
                // its running slot and per-host count.
                if (!executed) {
                    realCall.client.dispatcher.finished(asyncCall);
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        UpdateManager manager = (UpdateManager) delegate;
        // Results from a call that is no longer the current download are ignored.
        if (manager.downloadCall != call) return;
        boolean canceled = ((RealCall) call).canceled;
        manager.downloadCall = null;
        File file = manager.apkFile;
        if (file != null) file.delete();
        manager.apkFile = null;
        // A user cancel deletes the partial file silently; other failures show a message.
        if (!canceled) {
            manager.handler.post(new UpdateMessageTask(manager, "Update download failed", 1));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        UpdateManager manager = (UpdateManager) delegate;
        if (manager.downloadCall != call) {
            // A response for a replaced call is closed at once so its connection is released.
            response.close();
            return;
        }

        try {
            UpdateInfo update = (UpdateInfo) source;
            File file = (File) store;
            File file2 = (File) extra;

            Throwable responseFailure = null;
            try {
                // Any thrown failure here reaches the outer catch and is reported as a download
                // failure unless it is a SecurityException.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code);
                }

                ResponseBody body = response.body;
                if (body == null) throw new IOException("Empty update response");

                long contentLength = body.contentLength();
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                InputStream inputStream = body.source().inputStream();
                Throwable inputFailure = null;
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        long downloaded = 0L;
                        long lastProgressTime = 0L;
                        // Each 8 KB chunk is written and fed to the digest, so the hash covers
                        // exactly the bytes on disk.
                        byte[] buffer = new byte[8192];
                        while (true) {
                            // Cancellation is checked before every read, so a canceled download
                            // stops within one chunk.
                            if (((RealCall) call).canceled) {
                                throw new IOException("Canceled");
                            }

                            int read = inputStream.read(buffer);
                            if (read < 0) break;

                            fileOutputStream.write(buffer, 0, read);
                            instance.update(buffer, 0, read);

                            downloaded += read;
                            // lastProgressTime starts at 0, so the first chunk always reports
                            // progress.
                            long now = System.currentTimeMillis();
                            // Report progress at most every 500 ms.
                            if (now - lastProgressTime >= 500) {
                                manager.handler.post(new DownloadProgressUpdater(contentLength, downloaded, manager));
                                lastProgressTime = now;
                            }
                        }

                        // Syncing forces the bytes to storage before the file is verified and
                        // renamed.
                        fileOutputStream.getFD().sync();
                    } catch (Throwable th) {
                        outputFailure = th;
                        throw th;
                    } finally {
                        // closeFinally closes the stream and, when a failure is already in flight,
                        // adds any close error to it as suppressed instead of replacing it.
                        CloseableKt.closeFinally(fileOutputStream, outputFailure);
                    }
                } catch (Throwable th) {
                    inputFailure = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(inputStream, inputFailure);
                }

                byte[] digest = instance.digest();
                Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                // The hex digest is compared case-insensitively with the expected value; a
                // mismatch throws SecurityException, which selects the verification failure
                // message.
                if (!Hex.toHexString(digest).equalsIgnoreCase(update.sha256)) {
                    throw new SecurityException("SHA-256 mismatch");
                }

                // Only a verified file reaches the final name.
                if (!file.renameTo(file2)) {
                    throw new IOException("Unable to finalize update file");
                }

                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared with that authority.
                Uri uri = FileProvider.getUriForFile(manager.activity, manager.activity.getPackageName() + ".fileprovider", file2);

                // Download state is cleared before the UI task is posted, so a later callback for
                // this call is ignored.
                manager.apkFile = null;
                manager.downloadCall = null;
                manager.handler.post(new UiTask(manager, 10, uri));
            } catch (Throwable th) {
                responseFailure = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, responseFailure);
            }

        } catch (Exception e) {
            // The current call is checked again because another download may have replaced it
            // meanwhile.
            if (manager.downloadCall != call) return;
            boolean canceled = ((RealCall) call).canceled;
            manager.downloadCall = null;

            File file = manager.apkFile;
            if (file != null) file.delete();
            manager.apkFile = null;

            if (canceled) return;

            UpdateManager updateManager = (UpdateManager) delegate;
            String str = (e instanceof SecurityException) ? "Update verification failed" : "Update download failed";
            updateManager.handler.post(new UpdateMessageTask(updateManager, str, 1));
        }
    }

    public UpdateCallDispatcher(Typeface typeface, MetadataList metadataList) {
        this.extra = typeface;
        this.delegate = metadataList;
        this.store = new EmojiNode(1024);

        // Length of the metadata vector stored in field slot 6.
        int listOffset = metadataList.offset(6);
        int listLength = 0;
        if (listOffset != 0) {
            int vectorStart = listOffset + metadataList.pos;
            int vectorOffset = ((ByteBuffer) metadataList.bb).getInt(vectorStart);
            int vectorPos = vectorOffset + vectorStart;
            listLength = ((ByteBuffer) metadataList.bb).getInt(vectorPos);
        }
        // Two chars per entry leave room for a surrogate pair; a codepoint below 0x10000 fills
        // only the first char of its slot.
        this.source = new char[listLength * 2];

        int countOffset = metadataList.offset(6);
        int count = 0;
        if (countOffset != 0) {
            int vectorStart = countOffset + metadataList.pos;
            int vectorOffset = ((ByteBuffer) metadataList.bb).getInt(vectorStart);
            int vectorPos = vectorOffset + vectorStart;
            count = ((ByteBuffer) metadataList.bb).getInt(vectorPos);
        }
        for (int index = 0; index < count; index++) {
            EmojiMetadata glyph = new EmojiMetadata(this, index);
            Table entry = glyph.getMetadataItem();
            int idOffset = entry.offset(4);
            // An absent id field yields codepoint 0.
            int codepoint = idOffset != 0 ? ((ByteBuffer) entry.bb).getInt(idOffset + entry.pos) : 0;

            // Character.toChars throws IllegalArgumentException for a value outside the valid code
            // point range.
            Character.toChars(codepoint, (char[]) this.source, index * 2);
            if (!(glyph.getCodepointsLength() > 0)) {
                throw new IllegalArgumentException("invalid metadata codepoint length");
            }
            ((EmojiNode) this.store).put(glyph, 0, glyph.getCodepointsLength() - 1);
        }
    }

    public UpdateCallDispatcher(Context context, ActionMode.Callback callback) {
        // store caches action mode wrappers and extra maps support menus to their wrappers.
        this.source = context;
        this.delegate = callback;
        this.store = new ArrayList();
        this.extra = new SimpleArrayMap();
    }

    public UpdateCallDispatcher(UpdateManager manager, UpdateInfo update, File file, File file2) {
        // source carries the expected SHA-256, store is the file written during download and extra
        // is the name it gets once verified.
        this.delegate = manager;
        this.source = update;
        this.store = file;
        this.extra = file2;
    }
}
