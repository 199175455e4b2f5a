package com.dravivan.im.contact;

/**
 * The second name under which screens open "my profile" (PersonalCenterFragment,
 * PersonalHeaderFragment, WorkBenchFragment route "com.dravivan.im.contact.PersonalInfoActivity"):
 * the same screen as {@link com.dravivan.app.personalcenter.PersonalInfoActivity}.
 */
public class PersonalInfoActivity extends com.dravivan.app.personalcenter.PersonalInfoActivity {
}
