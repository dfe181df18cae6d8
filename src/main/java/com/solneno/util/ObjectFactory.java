package com.solneno.util;

public interface ObjectFactory {

    Object getObject(String key);

    //Lets an object handed out by a factory report whether it is a singleton
    interface SingletonObject {
        boolean isSingleton();
    }
}
