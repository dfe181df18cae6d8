package com.solneno.cadpdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The operation collection shared by the program's threads and the family table container that a
 * check-out element carries.
 */
public class OperationContainersTest {

    private static OperationElement element(Object cadIdentifier) {
        return Fakes.of(OperationElement.class, "getCADIdentifier", cadIdentifier);
    }

    @Test
    public void addOnOneThreadLeavesARemoveAllOnAnotherWhole() throws Exception {
        AbstractOperationCollection c = new AbstractOperationCollection() {
            public OperationElement newOperationElement(CADIdentifier id) {
                return null;
            }
        };
        c.add(element(Fakes.of(CADIdentifier.class)));
        c.add(element(Fakes.of(CADIdentifier.class)));
        CountDownLatch walking = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Thread remover = new Thread(() -> {
            try {
                c.removeAll(obj -> {
                    walking.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    return null;
                });
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        });
        CADIdentifier id = Fakes.of(CADIdentifier.class);
        // the other thread's removeAll starts while this add is under way
        c.add(element((Function<Object[], Object>) args -> {
            remover.start();
            try {
                walking.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            return id;
        }));
        remover.join();
        assertNull(failure[0]);
        assertEquals(3, c.getSize());
    }

    @Test
    public void givesTheCurrentToOtherNameMapOfAGeneric() {
        FamilyTableContainer ftc = new FamilyTableContainer("gen.prt");
        ftc.addTocurrNameOtherNameMap("gen", new String[] { "bolt_m8.prt" }, new String[] { "bolt_a.prt" });
        assertEquals("bolt_a.prt", ftc.getCurrentNameOtherNameMap("gen").get("bolt_m8.prt"));
    }

    @Test
    public void writesTheNameMapsOfTheContainer() throws Exception {
        FamilyTableContainer ftc = new FamilyTableContainer("gen.prt");
        ftc.addTocurrNameOtherNameMap("gen", new String[] { "bolt_m8.prt" }, new String[] { "bolt_a.prt" });
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = new FamilyTableContainerXMLBuilder().generateXMLElement(doc, "FamilyTableContainer", ftc);
        assertEquals("bolt_a", ((Element) e.getElementsByTagName("OtherOldInstanceName").item(0)).getAttribute("value"));
        assertEquals("[[bolt_m8.prt], [bolt_a.prt]]",
            ((Element) e.getElementsByTagName("CurrentInstanceName").item(0)).getAttribute("value"));
    }
}
