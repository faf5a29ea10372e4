/*
 * One page of collected Production items, with the page as a String.
 */
package com.cydanex.meitu.model

data class ProductionCollectModel(
    val page:String,
    val list:List<Production>
)
