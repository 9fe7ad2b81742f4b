/*
 * Builds date-to-number chart suggestions: one or more date-grouped SUM charts for date/number
 * column pairs, and optionally one line chart that sums several numeric columns over the best date
 * column. analyze drives the flow and appends the results to the decision holder's date-number
 * suggestion list. getSummationSuggestions must run first, because as a side effect it stores the
 * best number column index, the date grouping and the unique-day count that getClubChart and
 * getTitle then read from instance fields. ZiaDateColumnProps scans a date column once to get its
 * min and max dates and day span, and is cached per column index in a map.
 */
package com.zoho.sheet.zia2.deciders;

import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;
import com.zoho.sheet.zia2.deciders.helpers.ZiaVisitedComboHelper;
import com.zoho.sheet.zia2.deciders.helpers.ZiaVisitedComboVO;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.range.ZiaCell;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightConstraints;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DateColumnInsight implements ZiaDecider{

   /**
    * Number of summation suggestions kept after ranking in the usual case; analyze raises it to 3
    * for highly numerical or very small data sets.
    */
   private static final int  SUMMATION_SUGGEST_LIMIT = 1;
   private static final int  DOUBLE_DEPTH_SUGGEST_LIMIT = 1;
   /**
    * Bonus added during ranking to a summation suggestion whose value column is the most skewed
    * best number column, e.g. 100 + 30 = 130 outranks any plain 100.
    */
   private static final int BEST_NUM_COL_ADDON_WEIGHTAGE = 30;

   private final Logger logger = Logger.getLogger(DateColumnInsight.class.getName());
   /**
    * Set on every analyze call from the decision holder; getAsSummationInsightSuggestionObj
    * dereferences it to score suggestions, and the club chart is drawn on it.
    */
   private ZiaColumnDataHolder highestDateCol;
   /**
    * Index of the best number column chosen by skewness in getSummationSuggestions, or -1 when
    * none qualifies; getClubChart leaves this column out.
    */
   private int                 bestColumn = -1;
   /**
    * Both values come from the best date column's combinations processed in
    * getSummationSuggestions, including ones later skipped for NONE grouping. getClubChart reuses
    * them.
    */
   private ZiaConstants.ZiaDateAggregationType  dateGrouping;
   private int                 uniqueDays;

   /**
    * Summation suggestions are added only when at least one date column is recommended, and the
    * club chart is then tried only if the data is not highly categorical and there are more than 2
    * numerical columns.
    */
   @Override
   public void analyze(ZiaHolder holder) {
      ZiaNLHelper         nlHelper               = holder.getNlHelper();
      SheetCodeGenerator  codeGenerator          = nlHelper.getCodeGenerator();
      InsightDecisionHolder  decisionHolder         = holder.getInsightDecisionHolder();
      ZiaTableDataHolder  tableDataHolder        = holder.getTableDataHolder();
      List<String>           bestNumColumn          = decisionHolder.getBestNumColumn();
      highestDateCol                                = decisionHolder.getBestDateCol();

      InsightProperties    insightProperties      = decisionHolder.getInsightProperties();
      InsightConstraints   constraints            = insightProperties.getConstraints();

      List<ZiaCombinationVO> dateNumCombinations     = decisionHolder.getInsightCombinationMap().get(ZiaConstants.InsightCombination.DATE_TO_NUM);
      Map<Integer, ZiaDateColumnProps> dateColumnPropsMap = new HashMap<Integer, ZiaDateColumnProps>();
      List<InsightSuggestion>              dateNumSuggestions  = decisionHolder.getDateNumSuggestions();
      
      int numColsSize = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL).size();
      // Worked example: a HIGHLY_NUMERICAL set of any size gives 3, as does any VERY_SMALL set; a
      // medium-sized mixed set gives 1.
      int summationLimit  ;
      if ( insightProperties.getDataSetNature() != ZiaConstants.DataSetNature.HIGHLY_NUMERICAL
            && insightProperties.getDataSetSize() != ZiaConstants.DataSetSize.VERY_SMALL ) {
         summationLimit = SUMMATION_SUGGEST_LIMIT;
      }
      else{
         summationLimit = 3;
      }
      
      int dateSize  = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.DATE).size();
      int dateMoreNumWeight = insightProperties.getWeightage(ZiaInsightWeightage.Operation.DATE_MORE_NUM);
      if( dateSize != 0 ){
         // Appends in place to the holder's list. This call also fills bestColumn, dateGrouping
         // and uniqueDays, which getClubChart below depends on, so the two calls must stay in this
         // order.
         dateNumSuggestions.addAll(getSummationSuggestions(codeGenerator, tableDataHolder, constraints, dateNumCombinations, dateColumnPropsMap, bestNumColumn,summationLimit,insightProperties.getWeightage(ZiaInsightWeightage.Operation.DATE_NUM_SUM)));
         
         if( insightProperties.getDataSetNature() != ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL && numColsSize > 2 ) {
            InsightSuggestion clubChartSuggestion = getClubChart(tableDataHolder, decisionHolder, insightProperties, dateMoreNumWeight);
            if ( clubChartSuggestion != null) {
               dateNumSuggestions.add(clubChartSuggestion);
            }
         }
      }
   }

   /**
    * Returns null unless every row has its own date bucket, meaning the row count equals
    * uniqueDays from the best date column. It then takes up to 4 recommended numerical columns in
    * list order and skips the best number column.
    */
   private InsightSuggestion getClubChart(ZiaTableDataHolder tableDataHolder, InsightDecisionHolder decisionHolder, InsightProperties properties, int dateMoreNumWeight) {
      InsightSuggestion suggestion = null;
      List<Integer> valueCols = new ArrayList<Integer>();
      
      String bestColHeader;
      
      if( bestColumn == -1 ){
         bestColHeader = null;
      }
      else{
         ZiaColumnDataHolder bestNumCol = tableDataHolder.getColumnDataHolderByIndex(bestColumn);
         bestColHeader = bestNumCol.getHeaderName();
      }
      
      int rowSize = tableDataHolder.getRowSize();
      // uniqueDays keeps its default 0 when the best date column never appeared in the
      // combinations, so a table with rows cannot pass this test.
      boolean purelyUnique = rowSize == uniqueDays;
      if( properties.getDataSetNature() != ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL && purelyUnique) {
         List<String> numCols = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
         // The limit counts the skipped best column too, so with [A, B, C] and best column B, only
         // A and C are taken; with [A, B, C, D, E] and best B, A, C, D and E are taken.
         int limit = Math.min(numCols.size(), 4);
         int count = 0;
         for ( String columnName : numCols ) {
            // Objects.equals tolerates a null bestColHeader, which happens when bestColumn is -1;
            // in that case no column name matches and none is excluded.
            if ( Objects.equals(columnName, bestColHeader) || count >= limit ) {
               continue;
            }
            valueCols.add(tableDataHolder.getColumnDataHolderByHeader(columnName).getColumnIndex());
            count++;
         } 

         boolean isLogScaleReq = ZiaInsightUtils.isLogScaleReq(valueCols, tableDataHolder);
         suggestion = getClubChartSuggestions(highestDateCol, valueCols, dateMoreNumWeight, tableDataHolder, isLogScaleReq);
      }
      return suggestion;
   }
   
   /**
    * Builds a single LINE chart with SUM aggregation on the best date column. It uses the grouping
    * saved by the summation pass and the caller's DATE_MORE_NUM weightage unchanged.
    */
   private InsightSuggestion getClubChartSuggestions( ZiaColumnDataHolder highestDateCol, List<Integer> valueCols, int dateMoreNumWeight, ZiaTableDataHolder tableDataHolder, boolean isLogScaleReq ) {

      InsightSuggestion suggestion = new InsightSuggestion();
      suggestion.setDateGrouping(dateGrouping);
      suggestion.setChartType(ZiaConstants.ZiaChartType.DATE_AGGREGATED);
      suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.LINE);
      suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
      suggestion.getDateColumns().add(highestDateCol.getColumnIndex());

      for( int numIndex : valueCols ) {
         suggestion.getValueColumns().add(numIndex);
      }
      suggestion.setWeightage(dateMoreNumWeight);
      suggestion.setLogScaleReq(isLogScaleReq);
      suggestion.addAggregatedOperation("SUM");
      
      String title = getTitle(suggestion, tableDataHolder);
      suggestion.setTitle(title);
      return suggestion;
   }
   
   /**
    * Titles the chart from the dateGrouping field rather than from the suggestion, with no
    * categorical headers and the value column headers. The two trailing flags are passed through
    * as they stand.
    */
   private String getTitle(InsightSuggestion suggestion, ZiaTableDataHolder tableDataHolder) {
      return ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(dateGrouping), Collections.emptyList(), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder), false, true);
   }

   /**
    * First finds the most skewed best number column, then builds one SUM suggestion for each
    * date/number combination whose date column has a grouping. Suggestions are ranked and the top
    * limit are kept, all with the same final weightage.
    */
   private List<InsightSuggestion> getSummationSuggestions( SheetCodeGenerator codeGenerator, ZiaTableDataHolder tableDataHolder, InsightConstraints constraints, List<ZiaCombinationVO> dateNumCombinations, Map<Integer, ZiaDateColumnProps> dateColumnPropsMap, List<String> bestNumColumns, int limit, int weightage) {
      List<InsightSuggestion> insightSuggestions = new ArrayList<InsightSuggestion>();
      int parentUniqueCountForAgg = constraints.getParentUniqueCountForAgg();
      
      int bestNumberColumn = -1;
      Map<String, Double> skewnessQuotient = codeGenerator.getSkewnessQuotient();
      if( Objects.nonNull(bestNumColumns) ){
         // Starting at 0.0 with a strict comparison means only positive quotients can win and ties
         // keep the earlier column. For example, A 0.4, B 1.2 and C -0.3 pick B.
         double skewness = 0.0;
         for ( String col : bestNumColumns ) {
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(col) ;
            if( Objects.nonNull(columnDataHolder) ){
               Double currSkewness = skewnessQuotient.get(col);
               if( currSkewness > skewness ){
                  skewness = currSkewness;
                  bestNumberColumn = columnDataHolder.getColumnIndex();
                  bestColumn=bestNumberColumn;
               }
            }
         }
         
      }
      
      for ( ZiaCombinationVO dateNumCombination : dateNumCombinations ) {
         try {
            int dateColIndex = dateNumCombination.getCol1();
            int numColIndex = dateNumCombination.getCol2();
            ZiaColumnDataHolder dateColHolder = tableDataHolder.getColumnDataHolderByIndex(dateColIndex);
            // The props object scans every cell of the date column, so it is built once per date
            // column and reused across all of that column's number pairings.
            if ( !dateColumnPropsMap.containsKey(dateColIndex) ) {
               dateColumnPropsMap.put(dateColIndex, new ZiaDateColumnProps(dateColHolder));
            }
            ZiaDateColumnProps dateColumnProps = dateColumnPropsMap.get(dateColIndex);
            ZiaConstants.ZiaDateAggregationType chartGrouping = dateColumnProps.getChartGrouping();
            // The day span is narrowed from long to int before being turned into a unique-value
            // count.
            int uniquesValuesForDays = ZiaInsightUtils.getUniquesValuesForDays((int) dateColumnProps.getNumberOfDays());
            // The club chart is drawn on the best date column, so it takes that column's values.
            if ( Objects.nonNull(highestDateCol) && highestDateCol.getColumnIndex() == dateColIndex ) {
               this.dateGrouping = chartGrouping;
               this.uniqueDays = uniquesValuesForDays;
            }
            if ( chartGrouping == ZiaConstants.ZiaDateAggregationType.NONE ) {
               continue;
            }
            // The suggestion is marked MIXED rather than CHART when the grouped date produces
            // between 1 and parentUniqueCountForAgg buckets, inclusive.
            InsightSuggestion suggestion = getAsSummationInsightSuggestionObj(dateColIndex, numColIndex, chartGrouping, (uniquesValuesForDays >= 1 && uniquesValuesForDays <= parentUniqueCountForAgg));
            String title = ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(chartGrouping) + " Sum", Collections.emptyList(), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder));
            suggestion.setTitle(title);
            if( bestNumberColumn != -1  && bestNumberColumn == numColIndex ){
               suggestion.setWeightage(suggestion.getWeightage()+BEST_NUM_COL_ADDON_WEIGHTAGE);
            }
            insightSuggestions.add(suggestion);
         } catch (Exception e) {
           logger.log(Level.INFO, "Exception occurred in date column insight >>> ", e);
         }
      }
      // The ranking weights (130, 100 or 90) only order the list; peek then overwrites each
      // passing element with the caller's weightage. Worked example: with weights 130, 100 and 90
      // and limit 1, the 130 suggestion is kept and ends with the DATE_NUM_SUM value.
      return insightSuggestions.stream()
                               .sorted((v1,v2)->v2.getWeightage()-v1.getWeightage())
                               .peek(v1 -> v1.setWeightage(weightage))
                               .limit(limit)
                               .collect(Collectors.toCollection(ArrayList::new));
   }

   /**
    * Gives weightage 100 when the date column is the best date column and 90 otherwise; isMixed
    * chooses between a MIXED and a CHART recommendation.
    */
   private InsightSuggestion getAsSummationInsightSuggestionObj( int dateColIndex, int numColIndex, ZiaConstants.ZiaDateAggregationType chartGrouping, boolean isMixed ) {
      InsightSuggestion suggestion = new InsightSuggestion();
      suggestion.setDateGrouping(chartGrouping);
      suggestion.setChartType(ZiaConstants.ZiaChartType.DATE_AGGREGATED);
      suggestion.addRecommendationType(isMixed ?  ZiaConstants.RecommendationType.MIXED : ZiaConstants.RecommendationType.CHART);
      suggestion.getDateColumns().add(dateColIndex);
      suggestion.getValueColumns().add(numColIndex);
      suggestion.setWeightage(dateColIndex == highestDateCol.getColumnIndex() ? 100 : 90);
      suggestion.addAggregatedOperation("SUM");
      return suggestion;
   }

   /**
    * Pairs a date column (the parent) with categorical columns (the children) that share a number
    * column. The date column must have between minCategoriesRequired and parentUniqueCountForAgg
    * day buckets, and each categorical column between minCategoriesRequired and
    * childUniqueCountForAgg unique values. Each number column's group then becomes one
    * date-grouped SUM suggestion.
    */
   private List<InsightSuggestion> getDoubleDepthSuggestions( Map<String, Integer> numberOfDays, ZiaTableDataHolder tableDataHolder, InsightConstraints constraints, List<ZiaCombinationVO> dateNumCombinations, 
      List<ZiaCombinationVO> catNumCombinations, Map<Integer, ZiaDateColumnProps> dateColumnPropsMap ) {
      List<InsightSuggestion> insightSuggestions = new ArrayList<InsightSuggestion>();
      ZiaVisitedComboHelper comboHelper = new ZiaVisitedComboHelper();
      int minCategoriesRequired = constraints.getMinCategoriesRequired();
      int parentUniqueCountForAgg = constraints.getParentUniqueCountForAgg();
      int childUniqueCountForAgg = constraints.getChildUniqueCountForAgg();
      for ( ZiaCombinationVO dateNumCombination : dateNumCombinations ) {
         int dateCol = dateNumCombination.getCol1();
         int numCol = dateNumCombination.getCol2();
         ZiaColumnDataHolder dateColHolder = tableDataHolder.getColumnDataHolderByIndex(dateCol);
         if ( !dateColumnPropsMap.containsKey(dateCol) ) {
            dateColumnPropsMap.put(dateCol, new ZiaDateColumnProps(dateColHolder));
         }
         // Day counts are looked up by the date column's header name, while the props map is keyed
         // by column index.
         int uniquesValuesForDays = ZiaInsightUtils.getUniquesValuesForDays(numberOfDays.get(dateColHolder.getHeaderName()));
         // Once a pair is recorded, later combinations for the same column pair are ignored.
         if ( comboHelper.isVisitedCombo(dateCol, numCol) ) {
            continue;
         }
         if ( uniquesValuesForDays >= minCategoriesRequired && uniquesValuesForDays <= parentUniqueCountForAgg ) {
            comboHelper.addVisitedCombo(dateCol, numCol, uniquesValuesForDays, dateNumCombination.getAbsCorrelationValue(), true);
         }
      }
      for ( ZiaCombinationVO catNumCombination : catNumCombinations ) {
         int catCol = catNumCombination.getCol1();
         int numCol = catNumCombination.getCol2();
         ZiaColumnDataHolder catColHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
         int uniqueValuesCount = catColHolder.getUniqueValuesCount(true);
         if ( comboHelper.isVisitedCombo(catCol, numCol) ) {
            continue;
         }
         if ( uniqueValuesCount >= minCategoriesRequired && uniqueValuesCount <= childUniqueCountForAgg ) {
            comboHelper.addVisitedCombo(catCol, numCol, uniqueValuesCount, catNumCombination.getAbsCorrelationValue(), false);
         }
      }
      int maxUniqueValuesAllowed = constraints.getMaxUniqueValuesAllowed();
      // The result is keyed by number column, and each inner map holds every grouping column
      // recorded for that number column.
      Map<Integer, Map<Integer, ZiaVisitedComboVO>> visitedCombos = comboHelper.getVisitedCombos(1, 2, true, true);
      for ( Integer numCol : visitedCombos.keySet() ) {
         Map<Integer, ZiaVisitedComboVO> visitedComboVOMap = visitedCombos.get(numCol);
         List<Integer> catCols = new ArrayList<Integer>();
         int uniqueValuesCount = 1;
         int dateCol = -1;
         for (Map.Entry<Integer, ZiaVisitedComboVO> ziaVisitedComboVOEntry : visitedComboVOMap.entrySet()) {
            Integer catCol = ziaVisitedComboVOEntry.getKey();
            ZiaVisitedComboVO ziaVisitedComboVO = ziaVisitedComboVOEntry.getValue();
            int uniqueValue = ziaVisitedComboVO.getUniqueValue();
            catCols.add(catCol);
            if ( dateCol == -1 && ziaVisitedComboVO.isParent() ) {
               dateCol = catCol;
            }
            // The product estimates how many chart cells the grouping yields; for example, 12 date
            // buckets times 5 categories gives 60.
            uniqueValuesCount = uniqueValuesCount * uniqueValue;
         }
        // break ends the whole loop, so no later number column is considered once one group
        // exceeds maxUniqueValuesAllowed.
        if( uniqueValuesCount > maxUniqueValuesAllowed ){
           break;
        }

            ZiaDateColumnProps dateColumnProps = dateColumnPropsMap.get(dateCol);
            // dateCol stays -1 when none of the grouped columns is a parent. The map then has no
            // entry for it and the group is skipped.
            if ( dateCol == -1 || Objects.isNull(dateColumnProps))  {
               continue;
            }
            ZiaConstants.ZiaDateAggregationType chartGrouping = dateColumnProps.getChartGrouping();
            InsightSuggestion suggestion = getAsSummationInsightSuggestionObj(dateCol, numCol, chartGrouping, false);
            // catCols holds every grouping column, including the date column itself, and it
            // replaces the suggestion's categorical list.
            suggestion.getCategoricalColumns().clear();
            suggestion.getCategoricalColumns().addAll(catCols);
            String title = ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(chartGrouping) + " Sum", ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getCategoricalColumns(), tableDataHolder), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder));
            suggestion.setTitle(title);
            insightSuggestions.add(suggestion);
        

      }
      return insightSuggestions;
   }

   /**
    * Collects the date values of a column's cells. It counts how often each distinct Date occurs,
    * takes the earliest and latest, and measures the span in whole days.
    */
   public static class ZiaDateColumnProps {

      private Date minDate;
      private Date maxDate;
      private final Map<Date, Integer> uniqueValues;
      private long numberOfDays;

      public ZiaDateColumnProps( ZiaColumnDataHolder columnDataHolder ) {
         this.uniqueValues = new HashMap<Date, Integer>();
         // Only the first content range of the column is scanned.
         ZiaRange contentRange = columnDataHolder.getColumnContentRange().get(0);
         for ( ZiaCell cell : contentRange ) {
            int rowIndex = cell.getRowIndex();
            ZiaContentVO contentVO = columnDataHolder.getContentVO(rowIndex);
            // Cells whose type is not a date, or whose value is not a java.util.Date, are not
            // counted.
            if ( Objects.nonNull(contentVO) && contentVO.getCellType().isDateType() ) {
               Object actualObj = contentVO.getActualObj();
               Date date = actualObj instanceof Date ? (Date) actualObj : null;
               if ( Objects.nonNull(date) ) {
                  Integer count = uniqueValues.getOrDefault(date, 0);
                  uniqueValues.put(date, ++count);
               }
            }
         }
         List<Date> sortedDates = new ArrayList<Date>(uniqueValues.keySet());
         Collections.sort(sortedDates);
         if ( !sortedDates.isEmpty() ) {
            this.minDate = sortedDates.get(0);
            this.maxDate = sortedDates.get(sortedDates.size() - 1);
            long diff = maxDate.getTime() - minDate.getTime();
            // The conversion truncates, so 36 hours gives 1 day; Jan 1 to Mar 1 of a non-leap year
            // gives 59. With no dates, numberOfDays stays 0 and both bounds stay null.
            this.numberOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
         }
      }

      /**
       * Returns the live map built by the constructor, not a copy.
       */
      public Map<Date, Integer> getUniqueValues() {
         return uniqueValues;
      }

      /**
       * Returns NONE when the column held no date values, which the summation pass uses to skip
       * the pairing.
       */
      public ZiaConstants.ZiaDateAggregationType getChartGrouping() {
         if ( minDate == null || maxDate == null ) {
            return ZiaConstants.ZiaDateAggregationType.NONE;
         }
         return ZiaInsightUtils.getChartGrouping(minDate, maxDate);
      }

      public long getNumberOfDays() {
         return numberOfDays;
      }

      public Date getMinDate() {
         return minDate;
      }

      public Date getMaxDate() {
         return maxDate;
      }
   }
   /**
    * Treats numeric cells as years. Each Double's text is parsed with the "yyyy" pattern, and only
    * the earliest and latest of those year dates are kept.
    */
   public static class ZiaSemiDateProps {
      private Date minDate;
      private Date maxDate;
      /**
       * Created per instance and used only inside the constructor.
       */
      private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy");
      private final Logger logger = Logger.getLogger(ZiaSemiDateProps.class.getName());
      public ZiaSemiDateProps( ZiaColumnDataHolder columnDataHolder ) {
         try {
            Map<Date, Integer> uniqueValues = new HashMap<Date, Integer>();
            ZiaRange contentRange = columnDataHolder.getColumnContentRange().get(0);
            for ( ZiaCell cell : contentRange ) {
               int rowIndex = cell.getRowIndex();
               ZiaContentVO contentVO = columnDataHolder.getContentVO(rowIndex);
               if ( Objects.nonNull(contentVO) ) {
                  Object actualObj = contentVO.getActualObj();
                  String dateStr = actualObj instanceof Double ? actualObj.toString() : null;
                  if ( Objects.nonNull(dateStr) ) {
                     // DateFormat.parse reads from the start of the text and need not consume all
                     // of it. Any ParseException ends the whole scan in the catch below, leaving
                     // both bounds null.
                     Date parsedDate = DATE_FORMAT.parse(dateStr);
                     Integer count = uniqueValues.getOrDefault(parsedDate, 0);
                     uniqueValues.put(parsedDate, ++count);
                  }
               }
            }
            List<Date> sortedDates = new ArrayList<Date>(uniqueValues.keySet());
            Collections.sort(sortedDates);
            if ( !sortedDates.isEmpty() ) {
               this.minDate = sortedDates.get(0);
               this.maxDate = sortedDates.get(sortedDates.size() - 1);
            }
         } catch (Exception e) {
           logger.log(Level.WARNING, "[ZIA] Error while parsing year date", e);
         }

      }
      public Date getMinDate() {
         return minDate;
      }

      public Date getMaxDate() {
         return maxDate;
      }
   }

}
