// Stand-in for the space navigation bar library, which is not served: a row of labelled item
// buttons around a centre button. The selected item is drawn opaque, the others faded.
package com.luseen.spacenavigation

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

class SpaceItem(val itemName: String, val itemIcon: Int)

interface SpaceOnClickListener {
    fun onCentreButtonClick()
    fun onItemClick(itemIndex: Int, itemName: String)
    fun onItemReselected(itemIndex: Int, itemName: String)
}

class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: SpaceOnClickListener? = null
    private val items = ArrayList<Button>()
    private var selected = 0

    init {
        addView(Button(context).apply {
            text = "Locate"
            setOnClickListener { listener?.onCentreButtonClick() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setSpaceOnClickListener(spaceOnClickListener: SpaceOnClickListener) {
        listener = spaceOnClickListener
    }

    private fun showSelected() = items.forEachIndexed { i, b -> b.alpha = if (i == selected) 1f else 0.5f }

    /** The first item goes left of the centre button, the others right of it. */
    fun addSpaceItem(item: SpaceItem) {
        val index = items.size
        val button = Button(context)
        button.text = item.itemName
        button.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0)
        button.setOnClickListener {
            if (index == selected) {
                listener?.onItemReselected(index, item.itemName)
            } else {
                selected = index
                showSelected()
                listener?.onItemClick(index, item.itemName)
            }
        }
        items.add(button)
        showSelected()
        addView(button, if (index == 0) 0 else childCount, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
