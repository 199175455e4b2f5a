package com.dravivan.org.mvp.orgdetail;

/**
 * The org detail of the Zijin flavour, placed by OrgNewDetailActivity. It is the same screen as
 * OrgDetailFragment: both read ORG_ID from the host's intent and take a waiting join notice from
 * the org service (OrgDetailPresenter.queryApplyNotify), so OrgNewDetailActivity's ORG_NOTIFY and
 * IS_AGREE extras (set by an overload no caller uses) need nothing of their own.
 */
public class OrgNewDetailFragment extends OrgDetailFragment {
}
