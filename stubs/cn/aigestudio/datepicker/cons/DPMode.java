// Stand-in for AigeStudio DatePicker's DPMode: how dates are picked on the month view.
package cn.aigestudio.datepicker.cons;

/**
 * Only SINGLE exists here, while the library's DPMode also has MULTIPLE and NONE.
 */
public enum DPMode {
    /** One tap picks one date. */
    SINGLE
}
