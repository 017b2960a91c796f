/*
 * Checks that ListIdFactory asks its providers in the order they were added, each only after the
 * previous one has answered through its consumer. The first non-null id ends the chain and reaches
 * the final consumer, and if every provider answers null the consumer gets null. The helper
 * providers record their name when asked and answer at once. One test instead keeps a provider's
 * consumer and answers it by hand later.
 */
package com.pellebex.list.android.clientinitializer;

import com.pellebex.list.android.Consumer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ListIdFactoryTest {

    /**
     * Provider names in the order they were asked, so a provider that was skipped is missing here.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * What reached the final consumer; one entry per finished chain, null included.
     */
    private final List<String> ids = new ArrayList<>();
    /**
     * Set by the holding provider in the second test; answering it is what lets the chain move on.
     */
    private Consumer<String> pending;

    @Test
    public void theFirstIdThatIsNotNullWinsAndLaterProvidersAreNotAsked() {
        ListIdFactory factory = new ListIdFactory();
        factory.addProvider(provider("none", null));
        factory.addProvider(provider("first", "a"));
        factory.addProvider(provider("second", "b"));
        factory.provide(collect());
        // The provider answering b is never asked, because a non-null a already ended the chain.
        assertEquals(Arrays.asList("none", "first"), asked);
        assertEquals(Arrays.asList("a"), ids);
    }

    @Test
    public void anAnswerThatComesLaterHoldsTheChainAndNoIdGivesNull() {
        ListIdFactory factory = new ListIdFactory();
        factory.addProvider(new ListIdFactory.ListIdProvider() {
            @Override
            public void provide(Consumer<String> consumer) {
                pending = consumer;
            }
        });
        factory.addProvider(provider("next", null));
        factory.provide(collect());
        // Nothing is asked yet, because the first provider has not answered and the next one waits
        // for it.
        assertEquals(Arrays.<String>asList(), asked);

        pending.consume(null);
        assertEquals(Arrays.asList("next"), asked);
        assertEquals(Arrays.asList((String) null), ids);
    }

    private ListIdFactory.ListIdProvider provider(final String name, final String id) {
        return new ListIdFactory.ListIdProvider() {
            @Override
            public void provide(Consumer<String> consumer) {
                asked.add(name);
                consumer.consume(id);
            }
        };
    }

    private Consumer<String> collect() {
        return new Consumer<String>() {
            @Override
            public void consume(String id) {
                ids.add(id);
            }
        };
    }
}
