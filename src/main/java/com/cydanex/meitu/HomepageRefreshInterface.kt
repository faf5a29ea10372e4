/*
 * Declares a single no-argument loadData() call that implementers supply, returning nothing.
 */
package com.cydanex.meitu

interface HomepageRefreshInterface {
    fun loadData()
}
