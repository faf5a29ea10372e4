/*
 * Bundles one list response: cateId, EssayCategoryModel entries, EssayListModel entries, and page
 * kept as text.
 */
package com.cydanex.meitu.model

import java.util.ArrayList

data class EssayListResultModel(

    val cateId: Int,
    val clist: ArrayList<EssayCategoryModel>,
    val list: ArrayList<EssayListModel>,
    val page: String
)
