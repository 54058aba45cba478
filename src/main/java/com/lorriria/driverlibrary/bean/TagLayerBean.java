/*
 * Holds the open layers' names as one list of strings.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

/**
 * tagLayerList的data：当前打开的层
 */
public class TagLayerBean {
    public List<String> layerList;
}
