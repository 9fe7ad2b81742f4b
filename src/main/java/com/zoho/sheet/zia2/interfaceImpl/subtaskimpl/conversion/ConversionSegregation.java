/*
 * Drains the response queues at indices 0 to 9 of the conversion holder and sorts each response's
 * applyResponse JSON into four lists. These lists are stored under CLASSICCF, COLORSCALE, DATABAR
 * and ICONSET in the response helper's conversion suggestions. Queues 0 to 5 and 9 feed the
 * classic list, 6 feeds colour scale, 7 feeds data bar and 8 feeds icon set. Each queue is emptied
 * by polling, so a second run finds nothing left.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.sf.json.JSONObject;

public class ConversionSegregation implements ZiaDecider  {

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();
        List<JSONObject> classicCfResponse = new ArrayList<JSONObject>();
        List<JSONObject> colorScaleResponse = new ArrayList<JSONObject>();
        List<JSONObject> iconSetResponse = new ArrayList<JSONObject>();
        List<JSONObject> dataBarResponse = new ArrayList<JSONObject>();

        List<Queue<ZiaConversionResponse>> responseQueues = holder.getConversionHolder().getResponseQueues();
        // Queues 0 to 4 are drained into the classic list in index order, so their responses come
        // before those of queue 5.
        for(int i = 0; i < 5; i++) {
            Queue<ZiaConversionResponse> currentQueue = responseQueues.get(i);
            while(!currentQueue.isEmpty()) {
                classicCfResponse.add(currentQueue.poll().applyResponse());
            }
        }
        Queue<ZiaConversionResponse> classicCfQueue = responseQueues.get(5);
        while(!classicCfQueue.isEmpty()) {
            classicCfResponse.add(classicCfQueue.poll().applyResponse());
        }
        Queue<ZiaConversionResponse> colorScaleQueue = responseQueues.get(6);
        while(!colorScaleQueue.isEmpty()) {
            colorScaleResponse.add(colorScaleQueue.poll().applyResponse());
        }
        Queue<ZiaConversionResponse> dataBarQueue = responseQueues.get(7);
        while(!dataBarQueue.isEmpty()) {
            dataBarResponse.add(dataBarQueue.poll().applyResponse());
        }
        Queue<ZiaConversionResponse> iconSetQueue = responseQueues.get(8);
        while(!iconSetQueue.isEmpty()) {
            iconSetResponse.add(iconSetQueue.poll().applyResponse());
        }
        // Queue 9 is appended to the classic list last, after the other types' queues have been
        // drained.
        Queue<ZiaConversionResponse> miscResponseQueue = responseQueues.get(9);
        while(!miscResponseQueue.isEmpty()) {
            classicCfResponse.add(miscResponseQueue.poll().applyResponse());
        }
        // These puts replace any lists already stored under the same keys.
        Map<String,Object> conversionResponse = holder.getResponseHelper().getConversionSuggestions();
        conversionResponse.put("CLASSICCF",classicCfResponse);
        conversionResponse.put("COLORSCALE",colorScaleResponse);
        conversionResponse.put("DATABAR",dataBarResponse);
        conversionResponse.put("ICONSET",iconSetResponse);
        holder.addTimeLine(ZiaConstants.conversionTask.CONVERSION_SEG, System.currentTimeMillis()-startTime, ZiaConstants.TaskType.SUBTASK);
    }
}
