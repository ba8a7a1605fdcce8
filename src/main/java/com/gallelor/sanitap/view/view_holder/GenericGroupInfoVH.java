/*
 * Shows one group of structure info as a titled list. setInfo clears the container, adds one info
 * view for each entry that has values, and picks the view class from the entry's section type.
 * When nothing was added, the title is hidden and the row padding is set to zero. Otherwise the
 * padding saved at construction is restored, so a reused holder switches correctly between empty
 * and filled groups.
 */
package com.gallelor.sanitap.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.view.GenericInfoView;
import com.gallelor.sanitap.view.GeoLocationInfoView;
import com.gallelor.sanitap.view.TextInfoView;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;
import com.gallelor.sanitap.wrapper.retirement_structure.SectionInfo;

public class GenericGroupInfoVH extends RecyclerView.ViewHolder {
    @BindView(R.id.txt_title) TextView _txtTitle;
    @BindView(R.id.lay_info_container) LinearLayout _layInfoContainer;

    /**
     * The inflated row's own padding, kept because setInfo may set it to zero and later needs to
     * put it back.
     */
    private int _paddingBottom;
    private int _paddingTop;
    private int _paddingLeft;
    private int _paddingRight;

    public GenericGroupInfoVH(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.vh_generic_group_info, parent, false));
        // Only this constructor records the paddings. A holder built directly from a View keeps 0
        // in all four, so a filled group then also gets no padding.
        _paddingBottom = itemView.getPaddingBottom();
        _paddingTop = itemView.getPaddingTop();
        _paddingLeft = itemView.getPaddingLeft();
        _paddingRight = itemView.getPaddingRight();
    }

    public GenericGroupInfoVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setInfo(RetirementStructureInfo.InfoGroup infoGroup) {
        _txtTitle.setText(infoGroup.caption);

        // Removes the views of the group bound before, because holders are reused.
        _layInfoContainer.removeAllViews();


        for (RetirementStructureInfo.InfoGroup.Info info : infoGroup.getInfos()) {

            // Entries without values add no view, so they do not count toward the empty check
            // below.
            if (info.values.size() > 0) {

                if(info.type== SectionInfo.SectionType.TEXT){

                    TextInfoView iv = new TextInfoView(itemView.getContext());
                    iv.setInfo(info);
                    _layInfoContainer.addView(iv);
                }else if(info.type==SectionInfo.SectionType.MULTIPLE_CHOICE || info.type==SectionInfo.SectionType.SINGLE_CHOICE){
                    TextInfoView iv = new TextInfoView(itemView.getContext());
                    iv.setInfo(info);
                    _layInfoContainer.addView(iv);
                } else if(info.type== SectionInfo.SectionType.GEOLOCATION){

                    GeoLocationInfoView iv = new GeoLocationInfoView(itemView.getContext());
                    iv.setInfo(info);
                    _layInfoContainer.addView(iv);
                } else{
                    GenericInfoView iv = new GenericInfoView(itemView.getContext());
                    iv.setInfo(info);
                    _layInfoContainer.addView(iv);
                }


            }
        }

        // hide the whole group when it has no info to show
        if(_layInfoContainer.getChildCount()==0) {
            itemView.setPadding(0, 0, 0, 0);
            _txtTitle.setVisibility(View.GONE);
        }else {
            itemView.setPadding(_paddingLeft, _paddingTop, _paddingRight, _paddingBottom);
            _txtTitle.setVisibility(View.VISIBLE);
        }



    }
}
