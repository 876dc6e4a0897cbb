/*
 * Callbacks a Croller sends on each progress change and when touch tracking starts or stops.
 */
package com.mellelio.marathi.Croller;

public interface OnCrollerChangeListener
{
    void onProgressChanged(Croller croller, int progress);
    
    void onStartTrackingTouch(Croller croller);
    
    void onStopTrackingTouch(Croller croller);
}
