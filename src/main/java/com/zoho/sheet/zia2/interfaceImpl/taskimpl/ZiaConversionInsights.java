/*
 * Runs fourteen deciders one after another against the same shared holder, in the order they are
 * added to the list. An exception from any decider is logged at INFO level and the loop continues
 * with the next one. As a result, one failing analysis neither stops the others nor reaches the
 * caller.
 */
package com.zoho.sheet.zia2.interfaceImpl.taskimpl;

import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ColorScaleFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ConditionalFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ConversionPreprocess;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ConversionSegregation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.DataBarFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.IconSetFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.MiscFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.NumericalSpecialCases;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.RowConversionDate;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.RowConversionID;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.RowConversionNumerical;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.TimeSeriesConversionFormat;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ZiaInsertTableSuggestion;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ZiaTableConversion;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZiaConversionInsights extends ZiaTaskAbstract {
    private static final Logger LOGGER = Logger.getLogger(ZiaConversionInsights.class.getName());

    public ZiaConversionInsights(ZiaHolder holder) {
        super(holder);
    }

    @Override
    public void execute() throws Exception {
        // List order is run order. Every decider receives the same holder, so anything one leaves
        // there is visible to those after it, and reordering can change their input.
        List<ZiaDecider> ziaDeciders = new ArrayList<>();
        ziaDeciders.add(new ConversionPreprocess());
        ziaDeciders.add(new ZiaTableConversion());
        ziaDeciders.add(new ZiaInsertTableSuggestion());
        ziaDeciders.add(new RowConversionDate());
        ziaDeciders.add(new RowConversionID());
        ziaDeciders.add(new TimeSeriesConversionFormat());
        ziaDeciders.add(new RowConversionNumerical());
        ziaDeciders.add(new NumericalSpecialCases());
        ziaDeciders.add(new DataBarFormat());
        ziaDeciders.add(new ColorScaleFormat());
        ziaDeciders.add(new ConditionalFormat());
        ziaDeciders.add(new IconSetFormat());
        ziaDeciders.add(new MiscFormat());
        ziaDeciders.add(new ConversionSegregation());
        for (ZiaDecider ziaDecider : ziaDeciders) {
            // Each call is wrapped separately, so a failure is contained to that decider. Whatever
            // it had already changed on the holder stays in place for the later ones.
            try {
                ziaDecider.analyze(holder);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception in zia conversion insight >>>", e);
            }
        }
    }

}
