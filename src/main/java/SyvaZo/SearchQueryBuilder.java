package SyvaZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Turns WHERE conditions into key:value search terms appended to the shared queryBuffer.
 * Conditions that can't be expressed this way go to remainingConditions.
 */
public class SearchQueryBuilder extends QueryCollector {

    private final StringBuilder queryBuffer;

    private final ArrayList<SearchFilter> filters;
    private final Hashtable<String, RangeFilter> rangeFilters;

    private SearchFilter repoFilter;
    private SearchFilter ownerFilter;

    public SearchQueryBuilder(TableSchema schemaInfo, StringBuilder queryBuffer, String repositoryName, String ownerName) throws ProcessingException {
        super(schemaInfo);
        this.filters = new ArrayList();
        this.rangeFilters = new Hashtable();
        this.queryBuffer = queryBuffer;

        // Non-empty repositoryName and ownerName seed the repo and owner filters. A collected owner
        // or repo condition replaces them in appendFilters.
        if (!StringHelper.isNullOrEmpty(repositoryName)) {
            repoFilter = new SearchFilter("repo", repositoryName);
        }

        if (!StringHelper.isNullOrEmpty(ownerName)) {
            ownerFilter = new SearchFilter("owner", ownerName);
        }
    }

    @Override
    public void collectCondition(Expression condition, boolean not) throws ProcessingException {

        // Terms are appended only when every part of the condition was collected. Otherwise the
        // whole condition is also kept in remainingConditions.
        if (collectFilters(condition, not)) {
            appendFilters(this.filters);
        } else {
            this.remainingConditions.add(condition);
        }
    }

    private void appendFilters(ArrayList<SearchFilter> filters) {

        for (SearchFilter f : filters) {
            if (f.getKey().equals("owner")) {
                this.ownerFilter = f;
            } else if (f.getKey().equals("repo")) {
                this.repoFilter = f;
            }
        }

        // When both owner and repo are known, they merge into one term, for example repo:"a/b", or
        // owner:a -repo:"a/b" when repo is NOT_EQUAL. Quotes are stripped because string values
        // were quoted during collection.
        if (ownerFilter != null) {
            queryBuffer.append(" ");
            // An excluded owner doesn't merge with the repo, which stays a term of its own.
            if (repoFilter != null && ownerFilter.getOperator() != ComparisonOperator.NOT_EQUAL) {
                if (this.repoFilter.getOperator() == ComparisonOperator.NOT_EQUAL) {
                    queryBuffer.append("owner:")
                            .append(ownerFilter.getValue())
                            .append(" -repo:\"")
                            .append(ownerFilter.getValue().replace("\"", ""))
                            .append("/")
                            .append(repoFilter.getValue().replace("\"", ""))
                            .append("\"");
                } else {
                    queryBuffer.append("repo:\"")
                            .append(ownerFilter.getValue().replace("\"", ""))
                            .append("/")
                            .append(repoFilter.getValue().replace("\"", ""))
                            .append("\"");
                }
                // Removed so the generic loop below doesn't emit repo or owner a second time.
                filters.remove(repoFilter);
            } else {
                if (ownerFilter.getOperator() == ComparisonOperator.NOT_EQUAL) {
                    queryBuffer.append("-owner:").append(ownerFilter.getValue());
                } else {
                    queryBuffer.append("owner:").append(ownerFilter.getValue());
                }
            }
            filters.remove(ownerFilter);
        }

        // Each remaining filter becomes key:value, prefixed with '-' for NOT_EQUAL.
        for (SearchFilter f : filters) {
            queryBuffer.append(" ")
                    .append(f.getOperator() == ComparisonOperator.NOT_EQUAL ? "-" : "")
                    .append(f.getKey())
                    .append(":")
                    .append(f.getValue());
        }

        // Hashtable enumeration order is unspecified, so range terms can appear in any order.
        for (Enumeration keys = rangeFilters.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            RangeFilter r = rangeFilters.get(k);
            queryBuffer.append(" ").append(formatRange(r));
        }

        // Appended terms are done with, so a later condition appends only its own.
        filters.clear();
        rangeFilters.clear();
        ownerFilter = null;
        repoFilter = null;
    }

    private boolean collectFilters(Expression c, boolean not) throws ProcessingException {
        if (c instanceof BinaryCondition) {
            BinaryCondition binary = (BinaryCondition) c;
            LogicalOperator t = binary.getOperator();
            // Under NOT, AND and OR trade places: NOT (a OR b) is NOT a AND NOT b.
            if (not) {
                t = t == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
            }

            boolean leftCollected = false;
            boolean rightCollected = false;
            // AND collects both sides. OR yields false, so the caller keeps the whole condition in
            // remainingConditions. The result is true only when both halves were collected.
            if (t == LogicalOperator.And) {
                leftCollected = collectFilters(binary.getLeft(), not);
                rightCollected = collectFilters(binary.getRight(), not);
            }
            return leftCollected && rightCollected;

        } else if (c instanceof NotExpression) {
            // collect NOT as well for single queryItem
            return collectFilters(((NotExpression) c).getOperand(), !not);
        } else {
            // Anything that isn't a logical or NOT expression must be a Comparison; anything else
            // throws ClassCastException here.
            Comparison cond = (Comparison) c;
            FilterInfo left = new FilterInfo();
            FilterInfo right = new FilterInfo();
            // Under NOT the comparison is searched with its negated operator, if it has one.
            ComparisonOperator t = not ? cond.getOperator().negated() : cond.getOperator();

            // A comparison counts only if it deparses and its column and operator map to a
            // non-empty filter name.
            boolean deparseable = t != null && TableSpecs.parseComparison(cond, left, right, this.config, t, null) && !StringHelper.isNullOrEmpty(findFilterName(left.columnRef, t));

            if (deparseable) {
                String k = findFilterName(left.columnRef, t);
                ColumnInfo col = left.getColumn();
                String v = right.getText();

                // find data type for value / handle datetimes
                int dt = StringHelper.isNullOrEmpty(col.getProperty("other:argumentType"))
                        ? col.getSqlType()
                        : -99;

                // Boolean columns map to search qualifiers: true gives is:private or fork:only,
                // and anything else gives is:public or fork:false.
                if (StringHelper.equalsIgnoreCase(left.getText(), "IsPrivate")) {
                    k = "is";
                    v = StringHelper.toBoolean(v, false) ? "private" : "public";
                } else if (StringHelper.equalsIgnoreCase(left.getText(), "IsFork")) {
                    k = "fork";
                    v = StringHelper.toBoolean(v, false) ? "only" : "false";
                }

                // DATE and TIMESTAMP values are re-rendered as yyyy-MM-dd'T'HH:mm:ssZ, and VARCHAR is
                // wrapped in double quotes.
                if (dt == Types.DATE || dt == Types.TIMESTAMP) {
                    v = DateValue.parse(v, false, true).format("yyyy-MM-dd'T'HH:mm:ssZ");
                } else if (dt == Types.VARCHAR) {
                    v = "\"" + v + "\"";
                }

                // intercept >=date / <=date / >date or <date and add to range filter if so
                if (RangeFilter.isRangeOperator(t)) {
                    // if the range doesn't exist add a new one, build and append
                    RangeFilter r = this.rangeFilters.get(k);
                    // One RangeFilter per key gathers bounds from separate comparisons, so created
                    // >= x AND created <= y yields a single lower..upper term.
                    if (r == null) {
                        r = new RangeFilter(k, dt);
                    }
                    r.addBound(v, t);
                    this.rangeFilters.put(k, r);

                } else {
                    this.filters.add(new SearchFilter(k, v, t, left.columnRef));

                }
                return true;
            } else {
                // Under NOT, c itself is not the condition to keep; the caller keeps the whole one.
                if (!not) {
                    this.remainingConditions.add(c);
                }
                return false;
            }
        }
    }

    private static String formatRange(RangeFilter range) {
        // Both bounds give key:lower..upper. With one bound, the result is key:>=lower or
        // key:<=upper.
        if (StringHelper.isNullOrEmpty(range.getLower()) || StringHelper.isNullOrEmpty(range.getUpper())) {
            if (!StringHelper.isNullOrEmpty(range.getLower())) {
                return range.getKey() + ":>=" + range.getLower();
            } else {
                return range.getKey() + ":<=" + range.getUpper();
            }
        }
        return range.getKey() + ":" + range.getLower() + ".." + range.getUpper();
    }
}
