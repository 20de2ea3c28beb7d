package com.fenleren.hybridlib.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void bitmapCachePutGetClear() {
        AppState state = AppState.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        state.addBitmapToMemoryCache("icon", bitmap);
        assertSame(bitmap, state.getBitmapFromMemCache("icon"));
        state.clearBitmapMemCache();
        assertNull(state.getBitmapFromMemCache("icon"));
    }

    @Test
    public void quickAnswerDefaultsAndStoredValues() {
        Context context = RuntimeEnvironment.getApplication();
        AppState state = AppState.getInstance();
        assertEquals("확인", state.getQna1(context));
        assertEquals("취소", state.getQna2(context));
        assertEquals("com.fenleren.hybridlibSendReceiver", state.getQnaAction(context));

        state.setQna1(context, "예");
        state.setQna2(context, "아니오");
        state.setQnaAction(context, "com.example.ACTION");
        assertEquals("예", state.getQna1(context));
        assertEquals("아니오", state.getQna2(context));
        assertEquals("com.example.ACTION", state.getQnaAction(context));
    }
}
