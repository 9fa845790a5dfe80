/*
 * Lists Notes objects. Each row shows the original and notes text, each passed through
 * StringUtils.truncate with 30, followed by the creation time in gray. Tapping a row opens
 * DisplayNotesActivity. The swipe menu's modify button opens EditNotesActivity, and its delete
 * button removes the note from Realm. A long press offers the same modify and delete choices in a
 * dialog. All these paths end in either openActivity or deleteNote, and rows are recycled through
 * a ViewHolder in the view's tag.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayNotesActivity
import com.allalia.amituofo.activity.EditNotesActivity
import com.allalia.amituofo.model.Notes
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.StringUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import android.content.DialogInterface
import io.realm.Realm

class NotesDisplayAdapter(mContext: Context,  resource: Int, objects: List<Notes>) : ArrayAdapter<Notes>(mContext, resource, objects) {

    private val mContext: Context
    private val resourceId: Int

    init {
        this.mContext = mContext
        this.resourceId = resource
    }

    /**
     * deleteFromRealm must run inside a write transaction, so it is wrapped by beginTransaction
     * and commitTransaction. The Realm instance is closed afterwards, and notifyDataSetChanged
     * redraws the list. The item is fetched by position at delete time, not when the row was
     * bound.
     */
    private fun deleteNote(position: Int) {
        val realm = Realm.getDefaultInstance()
        Log.d("NotesDisplayAdapter", "realm get instance")
        realm.beginTransaction()
        getItem(position).deleteFromRealm()
        realm.commitTransaction()
        realm.close()
        Log.d("NotesDisplayAdapter", "realm closed")
        this.notifyDataSetChanged()
    }

    /**
     * Builds an explicit intent for cls and adds the item's original and notes strings as the
     * extras "original" and "notes". It starts the activity from the context given to the
     * constructor. Both the display and the edit screen are launched through this method, so both
     * read the same two extras.
     */
    fun openActivity(cls: Class<*>, position: Int) {
        val intent = Intent()
        intent.setClass(mContext, cls)
        intent.putExtra("original", getItem(position).original)
        intent.putExtra("notes", getItem(position).notes)
        mContext.startActivity(intent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val notes = getItem(position)
        val view: View
        val holder: ViewHolder
        // A new row is inflated and its three child views are found once. Later binds reuse the
        // holder stored in view.tag.
        if (convertView == null) {
            view =  LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            holder.displayNotes =  view.findViewById(R.id.display_notes_item)
            holder.modifyBtn = view.findViewById(R.id.display_notes_modify)
            holder.deleteBtn = view.findViewById(R.id.display_notes_delete)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // Setting text replaces whatever a recycled row showed, including an earlier appended
        // date. The layout is the truncated original, then a newline, the localized notes label
        // with a full-width colon, and the truncated notes. A final newline puts the date appended
        // below on its own third line.
        holder.displayNotes.text = StringUtils.truncate(notes.original,30) + "\n"+MyApplication.instance().getString(R.string.notes)+"："+StringUtils.truncate(notes.notes,30)  + "\n"
        val dateFormatted = SpannableString(DateHelper.instance.getTimeFormat().format(notes.createTime))
        // The span runs from 0 to the full length of the date string, so only the date turns gray
        // and the text set above keeps its color.
        dateFormatted.setSpan(ForegroundColorSpan(Color.GRAY),0,dateFormatted.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.displayNotes.append(dateFormatted)
        holder.displayNotes.setOnClickListener { openActivity(DisplayNotesActivity::class.java, position) }
        holder.displayNotes.setOnLongClickListener(NotesLongClickListener(position))


        // Both swipe buttons cast their parent to SwipeMenuLayout, so the layout must place them
        // directly inside it. Each closes the menu before acting so the row does not stay open.
        holder.deleteBtn.setOnClickListener {
            val parentLayout = it.parent as SwipeMenuLayout
            parentLayout.quickClose()
            deleteNote(position)
        }
        holder.modifyBtn.setOnClickListener {
            val parentLayout = it.parent as SwipeMenuLayout
            parentLayout.quickClose()
            openActivity(EditNotesActivity::class.java, position)
        }

        return view
    }

    inner class ViewHolder {
        internal lateinit var displayNotes: TextView
        internal lateinit var modifyBtn: Button
        internal lateinit var deleteBtn: Button
    }

    /**
     * The dialog offers modify as the positive button and delete as the neutral button. The no
     * button has no listener and only dismisses the dialog. Returning true consumes the long press
     * so the row's click does not also open DisplayNotesActivity.
     */
    private inner class NotesLongClickListener(private val position: Int) : View.OnLongClickListener {

        override fun onLongClick(v: View?): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.title)
            builder.setMessage(R.string.choose)
            builder.setPositiveButton(R.string.modify, NotesEditListener())
            builder.setNeutralButton(R.string.delete, NotesDeleteListener())
            builder.setNegativeButton(R.string.no, null)
            builder.show()
            return true
        }

        /**
         * Nested inner classes reach the enclosing listener's position and the adapter's
         * deleteNote and openActivity.
         */
        private inner class NotesDeleteListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                deleteNote(position)
            }
        }

        private inner class NotesEditListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                openActivity(EditNotesActivity::class.java, position)
            }
        }
    }

    companion object
}
