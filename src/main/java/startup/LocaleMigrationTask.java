/*
 * Runs one of three startup jobs chosen by mode. Mode 0 hands mode 1 to a new single-thread
 * executor, so ProfileInstaller writes its profile off the calling thread; UiTask kind 0 posts
 * mode 0 after a delay. Any other mode, on API 33 and later, copies stored app locales into the
 * platform locale service once and then enables the component that marks this as done. That mode
 * always ends by setting BaseDelegate.localesSynced.
 */
package startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import compat.BaseDelegate;
import compat.DelegateImpl;
import compat.LocaleLists;
import compat.LocaleManagerCalls;
import localecompat.LocaleListHolder;
import localecompat.PlatformLocales;
import storage.LocaleStorage;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocaleMigrationTask implements Runnable {
    public final Context context;
    public final int mode;

    public LocaleMigrationTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Core size 0, maximum 1 and a zero keep-alive give at most one worker thread,
                // which exits once it is idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new LocaleMigrationTask(this.context, 1));
                return;
            case 1:
                {
                    androidx.profileinstaller.ProfileInstaller.writeProfile(this.context);
                    return;
                }
            default:
                {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 33) {
                        Context context2 = this.context;
                        ComponentName name = new ComponentName(context2, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                        // An enabled component means the migration already ran, so later runs skip
                        // straight to setting localesSynced.
                        if (context2.getPackageManager().getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            LocaleListHolder locales;
                            found: {
                                if (sdkInt >= 33) {
                                    // Only the first live delegate with a context is consulted;
                                    // cleared references and null contexts are skipped. If that
                                    // delegate's locale service is null, or no delegate qualifies,
                                    // the locales fall back to EMPTY.
                                    Iterator it = BaseDelegate.activeDelegates.iterator();
                                    while (true) {
                                        Object systemService;
                                        if (it.hasNext()) {
                                            BaseDelegate delegate = (BaseDelegate) ((WeakReference) it.next()).get();
                                            if (delegate == null) {
                                                continue;
                                            }
                                            Context delegateContext = ((DelegateImpl) delegate).context;
                                            if (delegateContext == null) {
                                                continue;
                                            }
                                            systemService = delegateContext.getSystemService("locale");
                                        } else {
                                            systemService = null;
                                        }
                                        if (systemService != null) {
                                            LocaleList list = LocaleManagerCalls.getLocales(systemService);
                                            locales = new LocaleListHolder(new PlatformLocales(list));
                                            break found;
                                        }
                                        break;
                                    }
                                    locales = LocaleListHolder.EMPTY;
                                } else {
                                    locales = BaseDelegate.requestedLocales;
                                    if (locales == null) {
                                        locales = LocaleListHolder.EMPTY;
                                    }
                                }
                            }
                            // An empty platform list means no app locale is set there yet, so the
                            // tags saved by LocaleStorage are applied. If the locale service is
                            // missing, nothing is set, yet the component is still enabled
                            // afterwards.
                            if (locales.impl.localeList.isEmpty()) {
                                String tags = LocaleStorage.readLocales(context2);
                                Object systemService2 = context2.getSystemService("locale");
                                if (systemService2 != null) {
                                    LocaleManagerCalls.setLocales(systemService2, LocaleLists.forLanguageTags(tags));
                                }
                            }
                            // The process is not restarted.
                            context2.getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                    // This is set on every run of this mode, including below API 33 and when the
                    // migration was already done.
                    BaseDelegate.localesSynced = true;
                    return;
                }
        }
    }
}
