/*
 * Empty support Fragment subclass that adds no behavior of its own.
 */
package com.evralix.qianghongbao.activity;

import android.support.v4.app.Fragment;

public class BaiduContentFragment extends Fragment {
}
