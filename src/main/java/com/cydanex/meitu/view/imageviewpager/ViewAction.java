package com.cydanex.meitu.view.imageviewpager;

/**
 * Actions and kinds passed between views. In the works pager: MOVE while a page is being
 * scrolled (its bars dim), STOP once it has settled, ICON_HEADER a tap on the author's avatar.
 * As a message row's kind: NORMAL a private letter, SYSTEM, NOTICE and WORKS the official
 * message groups, NULL the empty placeholder row.
 */
public enum ViewAction {
    NORMAL,
    MOVE,
    STOP,
    ICON_HEADER,
    NOTICE,
    SYSTEM,
    WORKS,
    NULL
}
