/*
 * Shows a menu of four dependency categories as tappable cards above a collapsible description. A
 * tap on a card passes the matching DependencyCenterType to a view model that is shared through
 * the global objects list. A tap on the description flips expanded, whose setter animates the
 * text's line limit. Shortly afterwards it swaps the expand label and shifts three of the cards.
 * Every path goes through view!!, so none of it may run before the view is created or after it is
 * destroyed.
 */
package com.gallelor.sanitap.activity.game_dependency.view

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.gallelor.sanitap.R
import com.gallelor.sanitap.activity.game_dependency.model.DependencyCenterType
import com.gallelor.sanitap.activity.game_dependency.viewmodel.DependencySelectionMenuViewModel
import com.gallelor.sanitap.util.objects

class DependencySectionMenuFragment : Fragment(), View.OnClickListener {

    /**
     * The setter runs the animation on every assignment, even when the value is unchanged, and it
     * reads view!!, so it must only be set while the view exists.
     */
    var expanded: Boolean = false
        set(value) {
            field = value
            // By this point field already holds the new value, so the delayed callbacks read the
            // updated state.
            cycleTextViewExpansion(view!!.findViewById(R.id.txtDescription))
        }

    val viewModel: DependencySelectionMenuViewModel

    init {
        // Reuse the shared view model instance, registering a new one if none exists yet
        var viewModel = objects.find { it is DependencySelectionMenuViewModel } as DependencySelectionMenuViewModel?
        if (viewModel == null) {
            viewModel = DependencySelectionMenuViewModel()
            objects.add(viewModel)
        }
        this.viewModel = viewModel
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_dependency_section_menu, container, false)
    }

    /**
     * Reads the current line limit rather than expanded. At 3 lines it animates up to lineCount
     * (say, 7), and otherwise it animates back to 3. The label swap and the card shift both fire
     * 130 ms later, which is 150 − 20, just before the animation finishes.
     */
    private fun cycleTextViewExpansion(tv: TextView) {
        val ANIMATION_DURATION: Long = 150
        val MAX_LINES = 3
        ObjectAnimator.ofInt(tv,
                "maxLines",
                if (tv.maxLines == MAX_LINES) tv.lineCount else MAX_LINES)
                .setDuration(ANIMATION_DURATION).start()
        Handler().postDelayed(
                {
                    val txtExpand: TextView = view!!.findViewById(R.id.txtExpand)
                    txtExpand.text = if (expanded) "Mostra di meno.." else "Mostra di più.."
                },
                ANIMATION_DURATION - 20
        )

        Handler().postDelayed(
                { toggleCardExpand() },
                ANIMATION_DURATION - 20
        )
    }

    /**
     * Because translationY is an absolute offset, repeated calls do not add up. When expanded, the
     * cards sit 12, 8 and 4 px below their layout positions, and otherwise the same distances
     * above. layDrug is never moved.
     */
    fun toggleCardExpand() {
        if (expanded) {
            view!!.findViewById<RelativeLayout>(R.id.layGame).animate().translationY(12f)
            view!!.findViewById<RelativeLayout>(R.id.laySmoke).animate().translationY(8f)
            view!!.findViewById<RelativeLayout>(R.id.layAlcol).animate().translationY(4f)
        } else {
            view!!.findViewById<RelativeLayout>(R.id.layGame).animate().translationY(-12f)
            view!!.findViewById<RelativeLayout>(R.id.laySmoke).animate().translationY(-8f)
            view!!.findViewById<RelativeLayout>(R.id.layAlcol).animate().translationY(-4f)
        }
    }


    override fun onResume() {
        super.onResume()

        // setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 21) {
            val window: Window? = activity!!.getWindow()
            window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.parseColor("#494949"))
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layDescription: LinearLayout? = this.view!!.findViewById(R.id.layDescription)
        layDescription?.setOnClickListener { expanded = !expanded }
        val txtDescription: TextView? =
                this.view!!.findViewById(R.id.txtDescription)
        // setLines makes maxLines 3, so the first tap sees the collapsed state and expands the
        // text.
        txtDescription?.setLines(3)
        this.view!!.findViewById<RelativeLayout>(R.id.layGame).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.laySmoke).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layDrug).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.layAlcol).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Taps on any other view match no branch and are ignored.
        when (v?.id) {
            R.id.layAlcol -> viewModel.onItemSelected(DependencyCenterType.ALCOHOL)
            R.id.layDrug -> viewModel.onItemSelected(DependencyCenterType.DRUG)
            R.id.laySmoke -> viewModel.onItemSelected(DependencyCenterType.SMOKE)
            R.id.layGame -> viewModel.onItemSelected(DependencyCenterType.GAME)
        }
    }


}
