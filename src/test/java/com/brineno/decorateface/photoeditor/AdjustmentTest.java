/*
 * Drives the effect list and the adjust sliders through EditorTestCase, then inspects the filter
 * the GPUImageView holds. Picking an effect leaves a GPUImageFilterGroup with a single lookup
 * stage, and moving sliders puts exposure, contrast, sharpen and white-balance stages in front of
 * it. The toolbar's done item keeps the slider chain; the home button and back both restore the
 * chain as it was at the last done.
 */
package com.brineno.decorateface.photoeditor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brineno.decorateface.photoeditor.common.NormalFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdjustmentTest extends EditorTestCase {

    private GPUImageFilter filter() {
        return ((GPUImageView) view(R.id.gpuview)).getFilter();
    }

    /**
     * The tool button opens that slider, and only then is the position set.
     */
    private void adjust(int buttonId, int position) {
        click(buttonId);
        slide(position);
    }

    /**
     * The expected chain after exposure 8, contrast 3, temperature 4 and sharpen 5. Stages always
     * run exposure, contrast, sharpen, white balance, lookup, whatever order the sliders were
     * moved in.
     */
    private void assertChain(List<GPUImageFilter> stages) {
        assertEquals(5, stages.size());
        assertEquals(0.8f, ((GPUImageExposureFilter) stages.get(0)).getExposure(), 1e-5f);
        assertEquals(1.3f, ((GPUImageContrastFilter) stages.get(1)).getContrast(), 1e-5f);
        assertEquals(0.5f, ((GPUImageSharpenFilter) stages.get(2)).getSharpness(), 1e-5f);
        assertEquals(4600f, ((GPUImageWhiteBalanceFilter) stages.get(3)).getTemperature(), 1e-3f);
        // Only the lookup bitmap's width is checked, not which effect it came from.
        assertEquals(512, ((GPUImageLookupFilter) stages.get(4)).getBitmap().getWidth());
    }

    @Test
    public void anEffectTapHandsTheRendererItsLookup() {
        click(R.id.iceffect);
        RecyclerView list = view(R.id.rvselect);
        // Three effects are listed; the last test shows that item 0 applies none.
        assertEquals(3, list.getAdapter().getItemCount());
        // EffectAdapter's items are as tall as the list.
        assertEquals(list.getHeight(), list.getChildAt(0).getHeight());
        tapItem(R.id.rvselect, 1);
        List<GPUImageFilter> stages = ((GPUImageFilterGroup) filter()).getFilters();
        // With no slider moved, the group holds the lookup stage alone.
        assertEquals(1, stages.size());
        assertEquals(512, ((GPUImageLookupFilter) stages.get(0)).getBitmap().getWidth());
    }

    @Test
    public void theSlidersBuildTheChainAndCancelRestoresTheLastDone() {
        click(R.id.iceffect);
        tapItem(R.id.rvselect, 1);
        click(R.id.icadjust);
        assertEquals("Adjust", title());
        // Adjust mode hides the tool row and the list, shows the change row and the slider, and
        // locks the other tools, blur among them.
        assertEquals(View.GONE, view(R.id.llcontrol).getVisibility());
        assertEquals(View.GONE, view(R.id.rvselect).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.llchange).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlslider).getVisibility());
        assertFalse(view(R.id.icblur).isClickable());

        adjust(R.id.ivchangeexposure, 8);
        assertEquals("Exposure", title());
        // Slider position 8 shows as "2", so the label is not the raw position.
        assertEquals("2", ((TextView) view(R.id.tvslider)).getText().toString());
        adjust(R.id.ivchangecontrast, 3);
        adjust(R.id.ivchangetemperature, 4);
        adjust(R.id.ivchangesharpen, 5);
        assertChain(((GPUImageFilterGroup) filter()).getFilters());
        // Done leaves adjust mode and unlocks the tools.
        menu(R.id.menu_crop);
        assertEquals(View.VISIBLE, view(R.id.llcontrol).getVisibility());
        assertTrue(view(R.id.icblur).isClickable());

        // A second session moves two sliders and leaves by home; the chain must still be the one
        // saved by the done above.
        click(R.id.icadjust);
        adjust(R.id.ivchangesharpen, 9);
        adjust(R.id.ivchangeexposure, 2);
        menu(android.R.id.home);
        assertChain(((GPUImageFilterGroup) filter()).getFilters());

        // A third session leaves by back, which also hides the change row.
        click(R.id.icadjust);
        adjust(R.id.ivchangesharpen, 9);
        back();
        assertChain(((GPUImageFilterGroup) filter()).getFilters());
        assertEquals(View.GONE, view(R.id.llchange).getVisibility());
    }

    @Test
    public void neutralSlidersAndNoEffectGiveThePlainFilter() {
        click(R.id.iceffect);
        tapItem(R.id.rvselect, 1);
        click(R.id.icadjust);
        adjust(R.id.ivchangecontrast, 3);
        // The test takes contrast position 0 as neutral; the filter stays a group while the effect
        // is still on.
        adjust(R.id.ivchangecontrast, 0);
        assertTrue(filter() instanceof GPUImageFilterGroup);
        menu(R.id.menu_crop);
        click(R.id.iceffect);
        // With sliders neutral and effect 0 picked, nothing is left to apply, and the editor
        // switches to NormalFilter.
        tapItem(R.id.rvselect, 0);
        assertTrue(filter() instanceof NormalFilter);
    }
}
