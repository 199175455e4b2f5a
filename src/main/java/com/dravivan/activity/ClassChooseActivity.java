/*
 * An empty activity that inherits all of its behavior from BaseActivity.
 */
package com.dravivan.activity;

import com.dravivan.commonlibs.baseui.BaseActivity;

public class ClassChooseActivity extends BaseActivity{
}
