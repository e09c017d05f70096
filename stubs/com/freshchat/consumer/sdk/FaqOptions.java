package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Freshchat SDK's FAQ options; the filters are kept to be logged by showFAQs. */
public class FaqOptions {
    public enum FilterType {
        CATEGORY, ARTICLE
    }

    final List<String> filters = new ArrayList<>();

    /**
     * These display switches ignore their argument in this stub, whereas the SDK's options record
     * them.
     */
    public FaqOptions showFaqCategoriesAsGrid(boolean show) {
        return this;
    }

    public FaqOptions showContactUsOnAppBar(boolean show) {
        return this;
    }

    public FaqOptions showContactUsOnFaqScreens(boolean show) {
        return this;
    }

    public FaqOptions showContactUsOnFaqNotHelpful(boolean show) {
        return this;
    }

    public FaqOptions filterByTags(List<String> tags, String title, FilterType type) {
        filters.add(type + " '" + title + "' " + tags);
        return this;
    }

    public FaqOptions filterContactUsByTags(List<String> tags, String title) {
        filters.add("CONTACT '" + title + "' " + tags);
        return this;
    }
}
