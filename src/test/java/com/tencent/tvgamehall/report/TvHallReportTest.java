package com.tencent.tvgamehall.report;

import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import standin.SignIn;
import standin.server.ReportEndpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18: event reports go through the background service to the report server, for a signed-in user only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class TvHallReportTest {
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static String events() {
        try {
            File file = new File(ReportEndpoints.storeDir(), "events.txt");
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void onlyASignedInUsersReportsReachTheServer() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected());
        TvLoginFgHelper.getInstance().logout();
        waitFor(() -> !TvLoginBgHelper.getInstance().isLogined());
        TvHallReportFgHelper.getInstance().report("com.example.signedout", "1002",
                TvHallReportInfo.ReportType.GAME_STARTUP, null);

        String shown = SignIn.lastCode("qq");
        TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_QQ);
        waitFor(() -> !Objects.equals(shown, SignIn.lastCode("qq")));
        assertTrue(SignIn.scan(SignIn.lastCode("qq"), "13013", "上报"));
        waitFor(() -> TvLoginBgHelper.getInstance().isLogined());
        TvHallReportFgHelper.getInstance().report("com.example.signedin", "1002",
                TvHallReportInfo.ReportType.GAME_STARTUP, null);

        waitFor(() -> events().contains("13013|1002|1002|com.example.signedin\n"));
        assertFalse(events().contains("com.example.signedout"));
    }
}
