/*
 * Carries one page of a paged query. On the request side it holds the page number, page size, sort
 * field and direction, and whether to count rows. On the response side it holds the result rows,
 * total count, update time, content and error text. totalCount starts at -1, meaning not counted,
 * and getTotalPages, isHasNext and getLast all derive from it, so set the count before relying on
 * them. The fluent methods wrap the setters and return this for chaining, and setPageNo and
 * setPageSize raise values below 1 to 1.
 */
package com.norvivel.core.bean;

import com.norvivel.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Page<T> extends Entity {
    private static final long serialVersionUID = 2683097592497059209L;


    public static final String ORDER_ASC = "asc";

    public static final String ORDER_DESC = "desc";
    public static final int FIRST_PAGE = 1;
    private int refresh;
    private String content;
    private String error;

    protected int pageNo = FIRST_PAGE;

    /**
     * Defaults to 1 through FIRST_PAGE; setPageSize raises anything below 1 to 1.
     */
    protected int pageSize = FIRST_PAGE;
    protected String orderBy = null;

    protected String order = null;
    protected boolean autoCount = true;

    protected Date updated = null;
    protected List<T> result = new ArrayList<>();
    protected long totalCount = -1;

    protected boolean loading = false;

    public Page() {
    }

    public Page(int pageSize) {
        this.pageSize = pageSize;
    }


    public Page<T> autoCount(final boolean theAutoCount) {
        setAutoCount(theAutoCount);

        return this;
    }

    public String getContent() {
        return content;
    }

    public String getError() {
        return error;
    }

    /**
     * Zero-based offset of the page's first row: pageNo 3 with pageSize 10 gives 20.
     */
    public int getFirst() {
        return ((pageNo - 1) * pageSize);
    }

    /**
     * Zero-based index of the last row, for every page except the final one. For example, pageNo 2
     * with pageSize 10 gives 19. On the final page it returns totalCount - 1, and while
     * totalCount is -1 (not counted) it returns -1.
     */
    public int getLast() {
        if (pageNo <= (getTotalPages() - 1)) {
            return (pageNo * pageSize) - 1;
        }

        return totalCount < 0 ? (int) totalCount : (int) totalCount - 1;
    }


    /**
     * When there is no later page it returns pageNo itself rather than pageNo + 1.
     */
    public int getNextPage() {
        if (isHasNext()) {
            return pageNo + 1;
        } else {
            return pageNo;
        }
    }

    public String getOrder() {
        return order;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPrePage() {
        if (isHasPre()) {
            return pageNo - 1;
        } else {
            return pageNo;
        }
    }

    public int getRefresh() {
        return refresh;
    }

    public List<T> getResult() {
        return result;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Rounds up. totalCount 25 with pageSize 10 gives 2 full pages plus one for the remaining 5,
     * so 3. A count of 0 gives 0, and -1 (not counted) gives -1.
     */
    public long getTotalPages() {
        if (totalCount < 0) {
            return -1;
        }

        long count = totalCount / pageSize;

        if ((totalCount % pageSize) > 0) {
            count++;
        }

        return count;
    }

    public Date getUpdated() {
        return updated;
    }

    /**
     * Formats the update time as hours and minutes on a 24-hour clock, for example 14:05.
     */
    public String getUpdatedStr() {
        return DateUtils.formatWithPattern(updated, "HH:mm");
    }

    public boolean isHasNext() {
        // While the total is uncounted, getTotalPages is -1, so this is false. With pageNo 3 of 3
        // pages, 4 <= 3 is also false.
        return ((pageNo + 1) <= getTotalPages());
    }

    public boolean isHasPre() {
        return ((pageNo - 1) >= FIRST_PAGE);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isAutoCount() {
        return autoCount;
    }

    public boolean isOrderBySetted() {
        // True only when both a sort field and a direction are set; either one alone counts as not
        // set.
        return (orderBy != null) && (order != null);
    }

    public void setAutoCount(final boolean autoCount) {
        this.autoCount = autoCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOrder(final String order) {
        this.order = order;
    }

    public void setOrderBy(final String orderBy) {
        this.orderBy = orderBy;
    }

    public void setPageNo(final int pageNo) {
        this.pageNo = pageNo;

        if (pageNo < 1) {
            this.pageNo = 1;
        }
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;

        if (pageSize < 1) {
            this.pageSize = 1;
        }
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public void setResult(final List<T> result) {
        this.result = result;
    }

    public void setTotalCount(final long totalCount) {
        this.totalCount = totalCount;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Page<T> pageNo(final int thePageNo) {
        setPageNo(thePageNo);

        return this;
    }

    public Page<T> orderBy(final String theOrderBy) {
        setOrderBy(theOrderBy);

        return this;
    }


    public Page<T> order(final String theOrder) {
        setOrder(theOrder);

        return this;
    }

    public Page<T> pageSize(final int thePageSize) {
        setPageSize(thePageSize);

        return this;
    }
}
