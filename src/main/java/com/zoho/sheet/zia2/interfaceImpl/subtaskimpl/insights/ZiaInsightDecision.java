/*
 * Runs the insight deciders against the shared holder, and each decider reads its input from that
 * holder and writes its results back to it. Ten deciders are created on every execute and called
 * in list order, ending with FallbackModel. A failure in one decider is logged at INFO level and
 * does not stop the rest, so later deciders still run on whatever the holder contains at that
 * point.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zoho.sheet.zia2.deciders.CatCatPairInsight2;
import com.zoho.sheet.zia2.deciders.CatNumPairAvgInsight;
import com.zoho.sheet.zia2.deciders.CatNumPairInsight;
import com.zoho.sheet.zia2.deciders.CountColumnInsight;
import com.zoho.sheet.zia2.deciders.DateCatPairInsight;
import com.zoho.sheet.zia2.deciders.DateColumnInsight;
import com.zoho.sheet.zia2.deciders.DateNumPairInsight;
import com.zoho.sheet.zia2.deciders.FallbackModel;
import com.zoho.sheet.zia2.deciders.NumberColumnInsight;
import com.zoho.sheet.zia2.deciders.SemiDateInsight;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.ZiaSubTaskAbstract;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZiaInsightDecision  extends ZiaSubTaskAbstract {

    private static final Logger LOGGER = Logger.getLogger(ZiaInsightDecision.class.getName());

    public ZiaInsightDecision(ZiaHolder holder) {
        super(holder);
    }

    @Override
    public void execute() throws Exception {
        // The deciders are built per call as locals rather than kept in fields, so each execute
        // works with fresh decider objects.
        List<ZiaDecider> ziaDeciders = new ArrayList<>();
        ziaDeciders.add(new NumberColumnInsight());
        ziaDeciders.add(new CatNumPairInsight());
        ziaDeciders.add(new CountColumnInsight());
        ziaDeciders.add(new DateColumnInsight());
        ziaDeciders.add(new CatNumPairAvgInsight());
        ziaDeciders.add(new DateCatPairInsight());
        ziaDeciders.add(new SemiDateInsight());
        ziaDeciders.add(new DateNumPairInsight());
        ziaDeciders.add(new CatCatPairInsight2());
        ziaDeciders.add(new FallbackModel());
        for(ZiaDecider ziaDecider : ziaDeciders) {
            // The catch is placed around each decider, so one failing analysis cannot abort the
            // whole decision step; Errors are not caught and still propagate.
            try {
                ziaDecider.analyze(holder);
            }catch(Exception e) {
                LOGGER.log(Level.INFO, "Exception in zia decision >>>", e);
            }
        }
    } 
    
}
