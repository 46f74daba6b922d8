/*
 * Exercises a user's vault end to end: a StandInService runs for the whole class, init builds an
 * AuthorizedApi through BrineliaExample.core, and the one test puts two items, reads and lists
 * them, deletes one, closes the api and reopens the same user on the same Context. The reopen
 * checks that the stores outlive one AuthorizedApi, since the surviving item is fetched by its ref
 * through a fresh api. A last init with a wrong user secret must throw a RuntimeException that
 * carries a message. The helpers item and refs build items and list refs, and every call blocks on
 * the RxJava observables the VaultManager returns.
 */
package com.brinelia.device.common.api;

import android.content.Context;

import com.brinelia.common.Indexable;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.device.common.vault.VaultManager;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.example.BrineliaExample;
import com.brinelia.stubs.StandInService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The vault job through Api.initForApplication and AuthorizedApi, with the program's own stores. */
@RunWith(RobolectricTestRunner.class)
public class VaultJobTest {

    public static final String APP_ID = "com.brinelia.test";
    static final String APP_SECRET = "00112233445566778899aabbccddeeff";

    /**
     * Shared by the class's tests: startService starts it before the first test and stopService
     * closes it after the last.
     */
    private static StandInService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = StandInService.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        service.close();
    }

    /** Initializes a user on the stores of the given context, as AppAuthorizationImpl does. */
    public static AuthorizedApi init(Context context, String userId, String userSecret) {
        // The class-wide app id and secret are always passed, so each user opened here belongs to
        // one application, and the Context picks the stores, which is why a reopen on the same
        // Context sees earlier writes.
        return BrineliaExample.core(context, APP_ID, APP_SECRET, userId, userSecret);
    }

    private static VaultItem item(VaultManager vault, String body) {
        // The metadata has type "text", the current time and one Indexable named "name" that holds
        // the body, so items with different bodies also differ in metadata.
        VaultItemMetadata metadata = new VaultItemMetadata("text", UtcDateTime.now(), Set.create(new Indexable("name", new SString(body))));
        // The ref comes from this vault's createNewVaultItemRef, and the body is stored as its
        // UTF-8 bytes.
        return new VaultItem(vault.createNewVaultItemRef(), metadata, new ByteSequence(body.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<VaultItemRef> refs(VaultManager vault) {
        // Collects each header's ref into one list and blocks until listHeader completes; an error
        // from listHeader is rethrown here.
        return vault.listHeader().map(VaultItemHeader::getVaultItemRef).toList().toBlocking().single();
    }

    @Test
    public void putGetListDeleteAndReopen() {
        Context context = RuntimeEnvironment.getApplication();
        AuthorizedApi api = init(context, "alice", "alice's secret");
        VaultManager vault = api.getUserVaultManager();

        VaultItem first = item(vault, "first body");
        VaultItem second = item(vault, "second body");
        // put emits the ref it stored the item under, and blocking on each put in turn means both
        // items are written before the reads below.
        VaultItemRef firstRef = vault.put(first).toBlocking().single();
        VaultItemRef secondRef = vault.put(second).toBlocking().single();

        assertEquals(first.getBody(), vault.get(firstRef).toBlocking().single().getBody());
        assertEquals(second.getMetadata(), vault.get(secondRef).toBlocking().single().getMetadata());
        List<VaultItemRef> listed = refs(vault);
        // containsAll holds whatever else the listing contains; the listing itself is the failure
        // message.
        assertTrue(listed.toString(), listed.containsAll(List.of(firstRef, secondRef)));

        assertTrue(vault.delete(firstRef).toBlocking().single());
        // After the delete, get completes without emitting, and isEmpty reports that as true.
        assertTrue(vault.get(firstRef).isEmpty().toBlocking().single());
        // Unlike the containsAll check above, comparing the full list of item id strings requires
        // the second item to be the only one left.
        List<String> itemIds = refs(vault).stream().map(r -> r.getItemId().toString()).collect(Collectors.toList());
        assertEquals(List.of(secondRef.getItemId().toString()), itemIds);
        // The api is closed before the same user is opened again below.
        api.close();

        AuthorizedApi again = init(context, "alice", "alice's secret");
        assertEquals(second.getBody(), again.getUserVaultManager().get(secondRef).toBlocking().single().getBody());
        again.close();
        try {
            init(context, "alice", "a wrong secret");
            fail("a wrong user secret opened the user");
        } catch (RuntimeException expected) {
            // Only a non-null message is required, with no particular RuntimeException subclass.
            assertTrue(expected.toString(), expected.getMessage() != null);
        }
    }
}
