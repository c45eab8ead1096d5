package com.tencent.common.logreport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.common.util.Constant;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import standin.SignIn;
import standin.server.ReportEndpoints;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the log config at start and at sign-in, log lines in their file, the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class LogReportServiceTest {
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The config the app asks for when the log service connects turns file logging on; when user
     * 12345, whose logs the server wants, signs in, the log file goes up with the line in it.
     */
    @Test
    public void configuredLogLinesReachTheirFileAndAreUploaded() throws Exception {
        HostSupport.startStandIn();
        Context app = HallApplication.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected());
        TvLoginFgHelper.getInstance().logout();

        LogReportServiceHelper.getInstance().bindService(app);
        File config = new File(FilePathHelper.getInstance().getDownloadFilePath(0) + Constant.CLIENT_DATA_FILE_NAME);
        waitFor(() -> config.length() > 0);
        HostSupport.waitFor(() -> false, 500);
        // Longer than the service keeps in memory, so it is written at once.
        String line = "line " + System.nanoTime() + " " + "x".repeat(10000);
        TvLog.log("LogReportServiceTest", line, true);

        String shown = SignIn.lastCode("qq");
        TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_QQ);
        waitFor(() -> !Objects.equals(shown, SignIn.lastCode("qq")));
        assertTrue(SignIn.scan(SignIn.lastCode("qq"), "12345", "日志"));
        File upload = new File(ReportEndpoints.storeDir(), "12345_TV_" + Util.getMac(app) + ".log");
        waitFor(() -> read(upload).contains(" || I || LogReportServiceTest || " + line + "\r\n"));
    }
}
