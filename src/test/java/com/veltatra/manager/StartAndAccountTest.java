package com.veltatra.manager;

import android.content.Intent;

import com.veltatra.manager.ui.activity.GuideActivity;
import com.veltatra.manager.ui.activity.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartAndAccountTest extends AppTestCase {

    @Test
    public void signedInStartGoesHome() throws Exception {
        app().setNotFirstOpen();
        signIn("zhangsan", "Zs123456");
        open(SplashActivity.class);
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().endsWith("HomeActivity");
        });
    }

    @Test
    public void firstOpenShowsTheGuide() {
        open(new Intent(app(), SplashActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
