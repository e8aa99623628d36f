package com.mivorio.dev663231.app656997;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mivorio.dev663231.app656997");
        System.out.println("launch " + launch);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.content).getRootView().findViewById(android.R.id.list);
        Intent next = null;
        Gallery100753 g = Robolectric.buildActivity(Gallery100753.class).setup().get();
        RecyclerView rv = g.findViewById(R.id.recycler);
        rv.measure(1000, 1000); rv.layout(0,0,1000,1000);
        System.out.println("children " + rv.getChildCount());
        ImageView iv = rv.getChildAt(0).findViewById(R.id.thumbnail);
        for (int i = 0; i < 200 && iv.getDrawable() == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        System.out.println("drawable " + iv.getDrawable());
        System.out.println("config " + ((BitmapDrawable) iv.getDrawable()).getBitmap().getConfig());
    }
}
