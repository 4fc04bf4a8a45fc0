package com.SoldeBex.Refraction;

// The refraction statics project the plugins work for.
public interface IRefractionStaticsProject {
}
