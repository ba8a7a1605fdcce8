package com.gallelor.sanitap.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

import java.util.Locale;

public class CostGroupInfoVH extends RecyclerView.ViewHolder {
    @BindView(R.id.txt_title) TextView _txtTitle;

    public CostGroupInfoVH(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.vh_retirement_cost, parent, false));
    }

    public CostGroupInfoVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Writes each info's first value with two decimals. For example, 12.5 becomes 12.50, or 12,50
     * in comma locales.
     */
    public void setInfo(RetirementStructureInfo.InfoGroup infoGroup) {
        _txtTitle.setText(infoGroup.caption);

        // Back to the layout's "--", so a reused holder shows no price of the group bound before.
        for (int id : new int[]{R.id.retta_autosufficienti, R.id.retta_non_autosufficienti, R.id.retta_camera_singola})
            ((TextView) itemView.findViewById(id)).setText("--");

        for (RetirementStructureInfo.InfoGroup.Info info : infoGroup.getInfos()) {

            // Infos without values are skipped, so their views keep the "--" set above.
            if (info.values.size() > 0) {

                // the info name matches the id of the view that shows its price
                int id = itemView.getResources().getIdentifier(info.name, "id", itemView.getContext().getPackageName());

                TextView textView = (TextView) itemView.findViewById(id);

                // The first value must be a Double; any other type throws here.
                double price = (Double) info.values.get(0);
                textView.setText(String.format(Locale.getDefault(), "%.2f", price));
            }
        }
    }
}
