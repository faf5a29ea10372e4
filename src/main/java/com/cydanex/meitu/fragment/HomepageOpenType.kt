package com.cydanex.meitu.fragment

/**
 * 主页展示类型
 * PRODUCT: 作品
 * ESSAY: 随笔
 */
enum class HomepageOpenType {
    /**
     * Selects the request path and item height in HomepageFragment.
     */
    PRODUCT,
    ESSAY;
}
