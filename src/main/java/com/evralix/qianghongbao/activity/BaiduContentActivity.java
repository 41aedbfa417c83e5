/*
 * Empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.evralix.qianghongbao.activity;

import android.support.v4.app.FragmentActivity;

public class BaiduContentActivity extends FragmentActivity {
}
